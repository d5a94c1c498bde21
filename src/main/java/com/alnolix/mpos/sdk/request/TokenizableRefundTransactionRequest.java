/*
 * Holds the base for refund requests that can carry token request parameters, adding that one
 * field to BaseTransaction. The class is abstract and declares no CREATOR, so each concrete
 * subclass supplies its own CREATOR and calls the Parcel constructor here. The getters return the
 * base class's protected fields directly. Parcelling writes the base fields and then the
 * parameters as a nested Parcelable.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import unnamed.BaseTransaction;

public abstract class TokenizableRefundTransactionRequest extends BaseTransaction {

    /**
     * Public, mutable and nullable. It is parcelled after all base fields.
     */
    public TokenRequestParameters tokenRequestParameters;

    public TokenizableRefundTransactionRequest(@NonNull TransactionType type, @Nullable String clerkID, @Nullable String clientTransactionId, @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String gpsLatitude, @Nullable TokenRequestParameters tokenRequestParameters, @Nullable String transactionNotes) {

        // The caller's type and values are passed to the base constructor in order; only the token
        // parameters stay in this class.
        super(type, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, showNotesAndInvoiceOnReceipt, gpsLatitude, transactionNotes);

        this.tokenRequestParameters = tokenRequestParameters;

    }

    @Nullable
    @Override
    public String getClerkID() { return clerkId; }
    @Nullable
    @Override
    public String getClientTransactionId() { return clientTransactionId; }
    @Nullable
    @Override
    public String getCreatedTime() { return utcTimestamp; }
    @NonNull
    @Override
    public TransactionType getType() { return type; }

    @Nullable
    @Override
    public String getCustomData() { return customData; }
    @Override
    public void setCustomData(@Nullable String customData) { this.customData = customData; }

    @Nullable
    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() { return showNotesAndInvoiceOnReceipt; }


    @Nullable
    @Override
    public String getCustomReference() { return customReference; }

    @Nullable
    @Override
    public String getMerchantInvoiceId() { return merchantInvoiceId; }

    @Nullable
    @Override
    public String getTransactionNotes() { return transactionNotes; }

    @Nullable

    @Override
    public String getOrderNumber() { return orderNumber; }

    @Nullable
    @Override
    public String getGpsLatitude() { return gpsLatitude; }
    @Nullable
    @Override
    public String getGpsLongitude() { return gpsLongitude; }


    @Nullable
    public TokenRequestParameters getTokenRequestParameters() { return this.tokenRequestParameters; }


    // region Parcelable implementation

    public TokenizableRefundTransactionRequest(Parcel in) {

        // Base fields are read first to match writeToParcel. A subclass that adds fields must read
        // them after this constructor returns.
        super(in);

        // The TokenRequestParameters class loader is needed to find its CREATOR, and the read
        // yields null if null was written.
        this.tokenRequestParameters = in.readParcelable(TokenRequestParameters.class.getClassLoader());

    }

    @Override
    public int describeContents() {

        // Zero signals that no file descriptors are included.
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Subclasses that write extra fields must do so after calling this method, so the read
        // order stays the same.
        dest.writeParcelable(this.tokenRequestParameters, flags);
    }

    // endregion
}
