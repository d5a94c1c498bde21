/*
 * Builds a credit balance-inquiry request that adds a UCIFormat to the fields held by
 * BaseTransaction, and moves it across Android Parcels. The four public constructors chain down to
 * the six-argument one, which sets the type to TransactionType.CreditBalanceInquiry. Along the
 * way, a missing custom data value becomes null, a missing format becomes UCIFormat.Unknown and
 * missing notes become null. The getters only read inherited fields. writeToParcel and the Parcel
 * constructor must keep the same order: the superclass fields first, then the format's enum name.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import unnamed.BaseTransaction;

public class CreditBalanceInquiryTransactionRequest extends BaseTransaction {
    /**
     * Public and mutable, so it can be null if a caller passes null to a constructor or assigns it
     * directly; writeToParcel then writes Unknown in its place.
     */
    public UCIFormat uciFormat;

    public CreditBalanceInquiryTransactionRequest(String clerkId, String clientTransactionId, String customReference) {
        // Custom data defaults to null; the next constructor then adds UCIFormat.Unknown and null
        // notes.
        this(clerkId, clientTransactionId, customReference,  null);
    }

    public CreditBalanceInquiryTransactionRequest(String clerkId, String clientTransactionId, String customReference, String customData) {
        this(clerkId, clientTransactionId, customReference, customData, UCIFormat.Unknown, null);
    }

    public CreditBalanceInquiryTransactionRequest(String clerkId, String clientTransactionId, String customerReference, String customData, UCIFormat uciFormat) {
        this(clerkId, clientTransactionId, customerReference, customData, uciFormat, null);
    }

    public CreditBalanceInquiryTransactionRequest(String clerkId, String clientTransactionId, String customerReference, String customData,  UCIFormat uciFormat, String transactionNotes) {
        // The three nulls fill superclass slots that this request type never sets.
        // customerReference goes into the slot that getCustomReference reads.
        super(TransactionType.CreditBalanceInquiry, clerkId, clientTransactionId, customerReference, null, null, null, customData, transactionNotes);
        this.uciFormat = uciFormat;
    }

    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    @Override
    public String getClerkID() {
        return clerkId;
    }

    @Override
    public String getCreatedTime() {
        return utcTimestamp;
    }

    @Override
    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public String getCustomReference() {
        return customReference;
    }

    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    @Override
    public String getCustomData() {
        return customData;
    }

    @Override
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelables, so this field must
     * keep its name; createFromParcel hands the Parcel to the Parcel constructor below.
     */
    public static final Parcelable.Creator<CreditBalanceInquiryTransactionRequest> CREATOR = new Parcelable.Creator<CreditBalanceInquiryTransactionRequest>() {
        @Override
        public CreditBalanceInquiryTransactionRequest createFromParcel(Parcel source) {
            return new CreditBalanceInquiryTransactionRequest(source);
        }

        @Override
        public CreditBalanceInquiryTransactionRequest[] newArray(int size) {
            return new CreditBalanceInquiryTransactionRequest[size];
        }
    };

    public CreditBalanceInquiryTransactionRequest(Parcel in) {
        super(in);
        // Reads the name that writeToParcel writes last. Enum valueOf throws if the string is null
        // or names no UCIFormat constant, so the write side must always emit a valid constant
        // name.
        uciFormat = UCIFormat.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null becomes Unknown so the reader never gets a null name; for example, a request built
        // with a null format comes back with Unknown after a round trip.
        final UCIFormat safeUciFormat = uciFormat != null ? uciFormat : UCIFormat.Unknown;
        dest.writeString(safeUciFormat.name());
    }
}
