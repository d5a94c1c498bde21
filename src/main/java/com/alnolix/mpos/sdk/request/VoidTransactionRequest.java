/*
 * Request to void an earlier sale, identified by that sale's transaction id, built on shared
 * base-transaction state. A chain of constructors fills missing GPS and invoice arguments with
 * null and ends in one that passes a fixed TransactionType.Unknown to the base. Parcelling writes
 * the original sale id after the base data and reads it back in the same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;

import unnamed.BaseTransaction;

public class VoidTransactionRequest extends BaseTransaction {

    /**
     * Final, so it is set once, by either the full constructor or the Parcel constructor. It holds
     * whatever the caller passed, including null.
     */
    public final String originalSaleTransactionId;

    public VoidTransactionRequest(String originalSaleTransactionId, String clerkId, String clientTransactionId, String customReference) {
        // Each shorter constructor adds one null and delegates. Calling this one therefore leaves
        // gpsLatitude, gpsLongitude and merchantInvoiceId all null.
        this(originalSaleTransactionId, clerkId, clientTransactionId, customReference, null);
    }

    public VoidTransactionRequest(String originalSaleTransactionId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude) {
        this(originalSaleTransactionId, clerkId, clientTransactionId, customReference, gpsLatitude, null);
    }

    public VoidTransactionRequest(String originalSaleTransactionId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude) {
        this(originalSaleTransactionId, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, null);
    }

    public VoidTransactionRequest(String originalSaleTransactionId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId) {

        // The base always gets TransactionType.Unknown as the type, plus fixed null and false
        // values in its other slots. The arguments are not in this constructor's parameter order:
        // merchantInvoiceId goes fifth and the GPS pair eighth and ninth.
        super(TransactionType.Unknown, clerkId, clientTransactionId, customReference, merchantInvoiceId, null, false, gpsLatitude, gpsLongitude, null);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    @Override
    public String getClerkID() {
        return clerkId;
    }

    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    @Override
    public String getCreatedTime() {
        return utcTimestamp;
    }

    @Override
    public String getCustomData() {
        return customData;
    }

    @Override
    public String getCustomReference() {
        return customReference;
    }

    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    @Override
    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }

    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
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
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base data comes first, then the original sale id; the Parcel constructor reads in this
        // same order.
        super.writeToParcel(parcel, flags);
        parcel.writeString(originalSaleTransactionId);
    }

    public VoidTransactionRequest(Parcel parcel) {
        super(parcel);
        // Must follow super(parcel), because the id sits after the base data in the stream.
        originalSaleTransactionId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Parcelable requires. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<VoidTransactionRequest> CREATOR = new Parcelable.Creator<VoidTransactionRequest>(){

        @Override
        public VoidTransactionRequest createFromParcel(Parcel parcel) {
            return new VoidTransactionRequest(parcel);
        }

        @Override
        public VoidTransactionRequest[] newArray(int i) {
            return new VoidTransactionRequest[i];
        }
    };

}
