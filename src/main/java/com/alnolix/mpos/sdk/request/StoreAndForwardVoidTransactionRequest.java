/*
 * Builds a request to void a stored transaction, named by its original client transaction ID, on
 * top of BaseTransaction. Three chained constructors end in one super call that passes
 * TransactionType.Unknown, the caller's clerk, IDs, reference and GPS values, and null for
 * everything else. The getters return the base class's protected fields directly. Parcelling
 * writes the base fields and then the original ID, and the Parcel constructor reads them in the
 * same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;

import unnamed.BaseTransaction;

public class StoreAndForwardVoidTransactionRequest extends BaseTransaction {

    /**
     * Identifies the transaction to void. It is final and is written to the parcel after all base
     * fields.
     */
    public final String originalClientTransactionID;

    public StoreAndForwardVoidTransactionRequest(@NonNull String originalClientTransactionID) {

        // Only the original ID is supplied; every other value is null.
        this(originalClientTransactionID, null, null, null, null, null);

    }

    public StoreAndForwardVoidTransactionRequest(@NonNull String originalClientTransactionID,
                                                 @Nullable String clerkID,
                                                 @Nullable String clientTransactionId,
                                                 @Nullable String customReference,
                                                 @Nullable String gpsLatitude) {

        // Same as the full form with the GPS longitude null.
        this(originalClientTransactionID, clerkID, clientTransactionId, customReference, gpsLatitude, null);

    }

    public StoreAndForwardVoidTransactionRequest(@NonNull String originalClientTransactionID,
                                                 @Nullable String clerkID,
                                                 @Nullable String clientTransactionId,
                                                 @Nullable String customReference,
                                                 @Nullable String gpsLatitude,
                                                 @Nullable String gpsLongitude) {

        // Only the clerk ID, client transaction ID, custom reference and both GPS coordinates come
        // from the caller. Every other base argument, the transaction type excepted, is null.
        super(TransactionType.Unknown, clerkID, clientTransactionId, customReference, null, null, null, gpsLatitude, gpsLongitude, null);

        this.originalClientTransactionID = originalClientTransactionID;
    }

    @Nullable
    @Override
    public String getClerkID() {
        return clerkId;
    }

    @Nullable
    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    @Nullable
    @Override
    public String getCreatedTime() {
        // Returns utcTimestamp, which nothing in this class sets; it is set in BaseTransaction.
        return utcTimestamp;
    }

    @Override
    @NonNull
    public TransactionType getType() {
        // For instances built by the constructors here this is TransactionType.Unknown. Parcelled
        // ones carry whatever the base Parcel constructor read.
        return type;
    }

    @Nullable
    @Override
    public String getCustomData() {
        return customData;
    }

    @Nullable
    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    @Nullable
    @Override
    public String getCustomReference() {
        return customReference;
    }

    @Nullable
    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    @Nullable
    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }

    @Nullable
    @Override
    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public void setCustomData(@Nullable String customData) {
        // Replaces customData after construction. None of the constructors here takes a custom
        // data argument.
        this.customData = customData;
    }

    @Nullable
    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    @Nullable
    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    @NonNull
    public String getOriginalClientTransactionID() {
        return originalClientTransactionID;
    }


    // region Parcelable implementation

    public StoreAndForwardVoidTransactionRequest(Parcel in) {

        super(in);
        // Read after super(in) because writeToParcel writes it after the base fields.
        this.originalClientTransactionID = in.readString();

    }

    public static final Parcelable.Creator<StoreAndForwardVoidTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardVoidTransactionRequest>() {

        @Override
        public StoreAndForwardVoidTransactionRequest createFromParcel(Parcel in) {

            return new StoreAndForwardVoidTransactionRequest(in);

        }

        @Override
        public StoreAndForwardVoidTransactionRequest[] newArray(int size) {

            return new StoreAndForwardVoidTransactionRequest[size];

        }
    };

    @Override
    public int describeContents() {

        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // writeString accepts null, so no check is needed before writing.
        dest.writeString(this.originalClientTransactionID);

    }

    //endregion
}
