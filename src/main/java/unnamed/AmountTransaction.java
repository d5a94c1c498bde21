/*
 * Adds an Amount to the fields BaseTransaction carries and extends Parcel round-tripping to it:
 * writeToParcel appends the amount after the base fields, and the Parcel constructor reads it back
 * from the same position. describeContents and the amount accessors are left to subclasses.
 */
package unnamed;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

public abstract class AmountTransaction extends BaseTransaction {

    public Amount amount;

    public abstract Amount getAmount();
    public abstract void setAmount(Amount amount);

    public AmountTransaction(TransactionType type, String tid, Amount amount, String transactionDateTime, String cashierId,
                             String clientTransactionId, String customReference, String gpsCoordinates,
                             String affiliation) {
        super(type, tid, transactionDateTime, cashierId, clientTransactionId, customReference, gpsCoordinates,
                affiliation);
        this.amount = amount;
    }

    @Override
    public abstract int describeContents();

    @Override
    public void writeToParcel(Parcel dest, int t) {
        super.writeToParcel(dest, t);
        dest.writeParcelable(this.amount, t);
    }

    public AmountTransaction(Parcel p) {
        super(p);
        // Must stay after super(p) so the read order matches writeToParcel; Amount's class loader
        // is passed so the parcelable can be re-created.
        this.amount = p.readParcelable(Amount.class.getClassLoader());
    }
}
