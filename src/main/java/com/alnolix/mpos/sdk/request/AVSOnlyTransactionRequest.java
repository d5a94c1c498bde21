package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import unnamed.BaseTransaction;

/**
 * Request for an address-verification-only transaction. On top of the base transaction fields it
 * holds the AVS address, the AVS zip code and a UCI format.
 */
public class AVSOnlyTransactionRequest extends BaseTransaction {
    public UCIFormat uciFormat;

    public String avsAddress;
    public String avsZipCode;

    //region Constructors
    /**
     * <p> This class implements transaction request for AVSOnly.
     *</p>
     *
     * @param clientTransactionId A string containing a unique identifier for this transaction.
     * @param clerkID A string containing the ID of the clerk who initiated this transaction.
     * @param customReference A string describing a user-generated string that will be included in the
     *                        Transaction Initiated Event, Transaction Completed callback event, and
     *                        if specified, printed on the receipt.
     * @param avsZipCode zip code of the card holder to be verified.
     * @param avsAddress address of the card holder to be verified.
     */
    public AVSOnlyTransactionRequest(String clientTransactionId, String clerkID,
                                     String customReference, String avsZipCode, String avsAddress) {
        // Passes null transaction notes, so requests built this way never carry notes.
        this(clientTransactionId, clerkID, customReference, null, avsZipCode, avsAddress);
    }

    /**
     * <p> This class implements transaction request for AVSOnly.
     *</p>
     *
     * @param clientTransactionId A string containing a unique identifier for this transaction.
     * @param clerkID A string containing the ID of the clerk who initiated this transaction.
     * @param customReference A string describing a user-generated string that will be included in the
     *                        Transaction Initiated Event, Transaction Completed callback event, and
     *                        if specified, printed on the receipt.
     * @param transactionNotes A string used to specify any user-defined notes
     *                         regarding the transaction. A value for
     *                         showNotesAndInvoiceOnReceipt must be
     *                         specified in order for this field to be
     *                         printed on the transaction receipt.
     * @param avsZipCode zip code of the card holder to be verified.
     * @param avsAddress address of the card holder to be verified.
     */
    public AVSOnlyTransactionRequest(String clientTransactionId, String clerkID,
                                     String customReference, String transactionNotes,
                                     String avsZipCode, String avsAddress) {
        // The UCI format defaults to UCIFormat.Unknown here rather than null, and custom data
        // defaults to null.
        this(clientTransactionId, clerkID, customReference, transactionNotes, UCIFormat.Unknown, avsZipCode, avsAddress, null);
    }

    public AVSOnlyTransactionRequest(String clientTransactionId, String clerkID,
                                     String customReference, String transactionNotes, UCIFormat uciFormat,
                                     String avsZipCode, String avsAddress) {
        // Only custom data is left null. A null uciFormat from the caller is stored as is.
        this(clientTransactionId, clerkID, customReference, transactionNotes, uciFormat, avsZipCode, avsAddress, null);
    }

    public AVSOnlyTransactionRequest(String clientTransactionId, String clerkID,
                                     String customReference, String transactionNotes, UCIFormat uciFormat,
                                     String avsZipCode, String avsAddress, String customData) {
        // The transaction type is always AVSOnly. The AVS fields and UCI format are kept in this
        // class and are not handed to the base constructor.
        super(TransactionType.AVSOnly, clientTransactionId,
                clerkID, customReference, null,null,
                null, transactionNotes, customData);

        this.avsZipCode = avsZipCode;
        this.avsAddress = avsAddress;

        this.uciFormat = uciFormat;
    }

    /**
     * Must read in the same order writeToParcel writes: base fields first, then the UCI format
     * name, then the AVS address and the AVS zip code.
     */
    public AVSOnlyTransactionRequest(Parcel in) {
        super(in);
        String uciFormatName = in.readString();
        // valueOf throws if the name is not a current UCIFormat constant. Renaming or removing a
        // constant therefore breaks reading parcels written under the old name.
        this.uciFormat = UCIFormat.valueOf(uciFormatName);
        this.avsAddress = in.readString();
        this.avsZipCode = in.readString();
    }
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    public String getAvsAddress() {
        return avsAddress;
    }
    public String getAvsZipCode() {
        return avsZipCode;
    }

    //region Parcelable

    public static final Parcelable.Creator<AVSOnlyTransactionRequest> CREATOR = new Parcelable.Creator<AVSOnlyTransactionRequest>() {
        @Override public AVSOnlyTransactionRequest createFromParcel(Parcel in) {
            return new AVSOnlyTransactionRequest(in);
        }

        @Override public AVSOnlyTransactionRequest[] newArray(int size) {
            return new AVSOnlyTransactionRequest[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Null is written as Unknown so the reading constructor always gets a constant name. A
        // request built with a null format reads back as Unknown.
        UCIFormat target = uciFormat == null? UCIFormat.Unknown :uciFormat;
        dest.writeString(target.name());
        dest.writeString(avsAddress);
        dest.writeString(avsZipCode);
    }
    //endregion
}
