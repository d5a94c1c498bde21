package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import unnamed.BaseTransaction;

/**
 * Balance inquiry request. Besides the base transaction fields, it adds only the UCI format.
 */
public class BalanceInquiryTransactionRequest extends BaseTransaction {
    public UCIFormat uciFormat;

    //region Constructors
    /**
     Initialize a new instance of this class to make a Balance Inquiry transaction request.
     A Balance Inquiry must be performed using a stored-value card.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.
     */
    public BalanceInquiryTransactionRequest(String clientTransactionId, String clerkId,
                                            String customReference) {
        // Delegates with null transaction notes. The next constructor then defaults the UCI format
        // to Unknown.
        this(clientTransactionId, clerkId, customReference, null);
    }

    /**
     Initialize a new instance of this class to make a Balance Inquiry transaction request.
     A Balance Inquiry must be performed using a stored-value card.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param transactionNotes A String used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     */
    public BalanceInquiryTransactionRequest(String clientTransactionId, String clerkId,
                                            String customReference, String transactionNotes) {
        // The UCI format defaults to UCIFormat.Unknown, not null, and custom data defaults to
        // null.
        this(clientTransactionId, clerkId, customReference, transactionNotes, UCIFormat.Unknown, null);
    }

    /**
     Initialize a new instance of this class to make a Balance Inquiry transaction request.
     A Balance Inquiry must be performed using a stored-value card.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param transactionNotes A String used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param uciFormat An Enum specifying the UCI format to be sent to an acquirer when a UCI chip
     card is presented.

     */
    public BalanceInquiryTransactionRequest(String clientTransactionId, String clerkId,
                                            String customReference, String transactionNotes, UCIFormat uciFormat) {
        // Only custom data is left null here. A null uciFormat passed by the caller is stored
        // unchanged and is not replaced with Unknown until the request is parceled.
        this(clientTransactionId, clerkId, customReference, transactionNotes, uciFormat, null);
    }

    /**
     Initialize a new instance of this class to make a Balance Inquiry transaction request.
     A Balance Inquiry must be performed using a stored-value card.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param transactionNotes A String used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param uciFormat An Enum specifying the UCI format to be sent to an acquirer when a UCI chip
     card is presented.

     @param customData A String containing a JSON-serializable representation of a custom property
     collection for storing client specific data.

     */
    public BalanceInquiryTransactionRequest(String clientTransactionId, String clerkId,
                                            String customReference, String transactionNotes, UCIFormat uciFormat, String customData) {
        // The transaction type is always BalanceInquiry. The three null arguments are constants
        // that no constructor of this class lets a caller set.
        super(TransactionType.BalanceInquiry, clientTransactionId,
                clerkId, customReference, null,null,
                null, transactionNotes, customData);

        this.uciFormat = uciFormat;
    }

    /**
     * Reads base fields first, then the UCI format name. This must match the order in
     * writeToParcel, or every later value is misread.
     */
    public BalanceInquiryTransactionRequest(Parcel in) {
        super(in);
        String uciFormatName = in.readString();
        // valueOf throws on a name that is not a current UCIFormat constant. Renaming a constant
        // breaks reading parcels written under the old name.
        this.uciFormat = UCIFormat.valueOf(uciFormatName);
    }
    /**
     @return Returns the UCIFormat enum.
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }
    //region Parcelable

    public static final Parcelable.Creator<BalanceInquiryTransactionRequest> CREATOR = new Parcelable.Creator<BalanceInquiryTransactionRequest>() {
        @Override public BalanceInquiryTransactionRequest createFromParcel(Parcel in) {
            return new BalanceInquiryTransactionRequest(in);
        }

        @Override public BalanceInquiryTransactionRequest[] newArray(int size) {
            return new BalanceInquiryTransactionRequest[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Null is written as Unknown so the reading side never passes null to valueOf. A request
        // built with a null format therefore reads back as Unknown.
        UCIFormat target = uciFormat == null? UCIFormat.Unknown :uciFormat;
        dest.writeString(target.name());
    }
    //endregion
}
