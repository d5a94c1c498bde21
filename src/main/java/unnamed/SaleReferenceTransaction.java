/*
 * For payments that act on an earlier sale: it adds that sale's transaction id to BaseTransaction
 * and carries it through a Parcel.
 */
package unnamed;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;

public abstract class SaleReferenceTransaction extends BaseTransaction {

    /** The transaction ID of a previously executed payment that will be modified by this transaction. */
    public final String saleReferenceId;

    public SaleReferenceTransaction(TransactionType payType, String saleReferenceId, String clientPaymentId, String clientPosId, String clerkId, String remotePaymentId, String sig, String printReceipt) {
        // Two base arguments are always null and false for these transactions.
        super(payType, clientPaymentId, clientPosId, clerkId, sig, null, false, remotePaymentId, printReceipt);
        this.saleReferenceId = saleReferenceId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The id is written after the base fields; the Parcel constructor must read it back at the
        // same position.
        super.writeToParcel(out, flags);
        out.writeString(saleReferenceId);
    }

    public SaleReferenceTransaction(Parcel in) {
        super(in);
        this.saleReferenceId = in.readString();
    }

    @Override
    public abstract int describeContents();

    abstract public String getOriginalSaleTransactionId();


}
