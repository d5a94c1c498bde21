package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

import unnamed.AmountTransaction;

/**
 * Cash refund request linked to an original sale by its transaction id. It declares no fields of
 * its own, so its parcel layout is exactly the base class's.
 */
public class CashRefundTransactionRequest extends AmountTransaction {
    //region Constructors
    /**
     Initialize a new instance of this class to make a Cash Refund transaction request.
     A Cash Refund returns a cash payment to customer.

     @param originalSaleTransactionId A String containing the transaction id of the original sale transaction.

     @param amount An amount object containing data necessary to process a
     monetary transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     */
    public CashRefundTransactionRequest(String originalSaleTransactionId, Amount amount,
                                        String clerkId, String customReference) {
        // Leaves clientTransactionId, merchant invoice id and custom data null.
        this(originalSaleTransactionId, amount, null, clerkId, customReference, null, null);
    }

    /**
     Initialize a new instance of this class to make a Cash Refund transaction request.
     A Cash Refund returns a cash payment to customer.

     @param originalSaleTransactionId A String containing the transaction id of the original sale transaction.

     @param amount An amount object containing data necessary to process a
     monetary transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     */
    public CashRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId,
                                        String clerkId, String customReference) {
        // Leaves merchant invoice id and custom data null.
        this(originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, null, null);
    }

    /**
     Initialize a new instance of this class to make a Cash Refund transaction request.
     A Cash Refund returns a cash payment to customer.

     @param originalSaleTransactionId A String containing the transaction id of the original sale transaction.

     @param amount An amount object containing data necessary to process a
     monetary transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     */
    public CashRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId,
                                        String clerkId, String customReference, String merchantInvoiceId) {
        // Leaves custom data null.
        this(originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, merchantInvoiceId, null);
    }

    /**
     Initialize a new instance of this class to make a Cash Refund transaction request.
     A Cash Refund returns a cash payment to customer.

     @param originalSaleTransactionId A String containing the transaction id of the original sale transaction.

     @param amount An amount object containing data necessary to process a
     monetary transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param customData A String containing a JSON-serializable representation of a custom property
     collection for storing client specific data.

     */
    public CashRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId,
                                        String clerkId, String customReference, String merchantInvoiceId, String customData) {
        // The type is always CashRefund. Here originalSaleTransactionId is passed to the base
        // class, unlike the credit auth adjust and complete requests, which keep it in their own
        // field. The final base argument is always null.
        super(TransactionType.CashRefund, originalSaleTransactionId,
                amount, clientTransactionId, clerkId,
                customReference, merchantInvoiceId, customData, null);
    }

    /**
     * Reads only base fields, matching writeToParcel, which writes nothing extra. Any field added
     * to this class must be written and read in the same position on both sides.
     */
    public CashRefundTransactionRequest(Parcel in) {
        super(in);
    }
    /**

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.
     */
    @Override public void setAmount(Amount amount) {
        // Replaces the inherited setter with a plain assignment. No check is made on the amount,
        // and null is accepted.
        this.amount = amount;
    }
    /**

     @return Returns the amount of a CashRefundTransactionRequest.
     */
    public Amount getAmount() {
        return amount;
    }



    //region Parcelable
    /**
     * <p>Required method to write to Parcel</p>
     * @param dest The Parcel to be written.
     * @param flags The flags used for parceling.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the request. It
     * goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<CashRefundTransactionRequest> CREATOR = new Parcelable.Creator<CashRefundTransactionRequest>() {
        @Override public CashRefundTransactionRequest createFromParcel(Parcel in) {
            return new CashRefundTransactionRequest(in);
        }

        @Override public CashRefundTransactionRequest[] newArray(int size) {
            return new CashRefundTransactionRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    //endregion

}
