/*
 * Builds a credit-sale request paid with a stored token, adding a token reference number and a
 * token identifier to PaymentTransaction. Three constructors chain to one that passes
 * TransactionType.CreditSale and the payment fields to the base class, then stores both token
 * strings. The overridden getters return the base class's protected fields directly. writeToParcel
 * writes the base fields and then the two token strings, and the Parcel constructor reads them
 * back in the same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

public class TokenSaleTransactionRequest extends PaymentTransaction {

    /**
     * Final and not checked for null. writeString and readString keep a null value through a
     * parcel round trip.
     */
    public final String tokenReferenceNumber;

    /**
     * Written to the parcel right after tokenReferenceNumber, so the two reads must stay in this
     * order.
     */
    public final String tokenIdentifier;

    public TokenSaleTransactionRequest(@NonNull Amount amount,
                                       String tokenReferenceNumber,
                                       String tokenIdentifier,
                                       @NonNull Boolean completed) {

        // With only amount, token values and completed, all nine optional values between them and
        // the group ID are null.
        this(amount, tokenReferenceNumber, tokenIdentifier, null, null, null, null, null, null, null, null, null, completed, null);

    }

    public TokenSaleTransactionRequest(@NonNull Amount amount,
                                       String tokenReferenceNumber,
                                       String tokenIdentifier,
                                       @Nullable List<Product> products,
                                       @Nullable String clerkID,
                                       @Nullable String clientTransactionId,
                                       @Nullable String customReference,
                                       @Nullable String merchantInvoiceID,
                                       @Nullable String customData,
                                       @Nullable String gpsLatitude,
                                       @Nullable Boolean showNotesAndInvoiceOnReceipt,
                                       @Nullable String orderNumber,
                                       @NonNull Boolean completed,
                                       @Nullable String transactionGroupID) {

        // The type is always CreditSale; the token values are not passed to the base class.
        super(TransactionType.CreditSale, amount, products, clerkID, clientTransactionId, customReference,
                merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, transactionGroupID);

        this.tokenReferenceNumber = tokenReferenceNumber;
        this.tokenIdentifier = tokenIdentifier;

    }

    public TokenSaleTransactionRequest(@NonNull Amount amount,
                                       String tokenReferenceNumber,
                                       String tokenIdentifier,
                                       @Nullable List<Product> products,
                                       @Nullable String clerkID,
                                       @Nullable String clientTransactionId,
                                       @Nullable String customReference,
                                       @Nullable String merchantInvoiceID,
                                       @Nullable String customData,
                                       @Nullable String gpsLatitude,
                                       @Nullable Boolean showNotesAndInvoiceOnReceipt,
                                       @Nullable String orderNumber,
                                       @NonNull Boolean completed) {

         // Same as the full constructor with no transaction group ID.
         this(amount, tokenReferenceNumber, tokenIdentifier, products, clerkID,
                 clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude,
                 showNotesAndInvoiceOnReceipt, orderNumber, completed, null);

     }

    @Nullable
    public String getTokenReferenceNumber() {
        return this.tokenReferenceNumber;
    }

    @Nullable
    public String getTokenIdentifier() {
        return this.tokenIdentifier;
    }

    @Override
    public Amount getAmount() {
        return amount;
    }

    @Override
    public List getProducts() {
        // Returns the base class's stored list reference as a raw List.
        return products;
    }

    @Override
    public String getClerkID() {
        return clerkId;
    }
    @NonNull
    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    @Override
    public String getCreatedTime() {
        // Returns utcTimestamp, which is set in the base class, not here.
        return utcTimestamp;
    }

    @Override
    public Boolean isCompleted() {
        // Returns the completed flag given at construction or read from the parcel.
        return completed;
    }
    @NonNull
    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public String getCustomData() {
        return customData;
    }
    @Override
    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    @Override
    public String getCustomReference() {
        return customReference;
    }

    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }

    @Override
    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    @Nullable
    @Override
    public String getTransactionGroupID() {
        // Returns the base field transactionGroupId, null when a constructor without a group ID
        // was used.
        return transactionGroupId;
    }

    // region Parcelable implementation

    public TokenSaleTransactionRequest(Parcel in) {

        super(in);
        // The token values are read after the base fields because they are written after them.
        this.tokenReferenceNumber = in.readString();
        this.tokenIdentifier = in.readString();

    }

    public static final Parcelable.Creator<TokenSaleTransactionRequest> CREATOR = new Parcelable.Creator<TokenSaleTransactionRequest>() {

        @Override
        public TokenSaleTransactionRequest createFromParcel(Parcel in) {

            return new TokenSaleTransactionRequest(in);

        }

        @Override
        public TokenSaleTransactionRequest[] newArray(int size) {

            return new TokenSaleTransactionRequest[size];

        }
    };

    @Override
    public int describeContents() {

        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Base fields go first, then the reference number, then the identifier, matching the
        // Parcel constructor.
        dest.writeString(this.tokenReferenceNumber);
        dest.writeString(this.tokenIdentifier);
    }

    // endregion
}
