/*
 * Abstract sale request that adds optional token request parameters to the inherited
 * payment-transaction fields. The constructor hands every other argument to the superclass, and
 * the getters return inherited fields directly. Parcelling appends the token parameters after the
 * superclass data, and the Parcel constructor must read them back in that same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

import unnamed.PaymentTransaction;

public abstract class TokenizableSaleTransactionRequest extends PaymentTransaction {

    /**
     * Public and mutable. It may be null, and writeParcelable and readParcelable carry a null
     * through as null.
     */
    public TokenRequestParameters tokenRequestParameters;

    public TokenizableSaleTransactionRequest(TransactionType type, Amount amount, List<Product> products,
                                                String clerkId, String clientTransactionId, String customReference,
                                                String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                                Boolean requestSignature, TokenRequestParameters tokenRequestParameters,
                                                String customData, Boolean completed, String transactionNotes) {
        // All inherited state is set by the superclass call, so this class keeps only the token
        // parameters.
        super(type, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId,
                requestSignature, customData, completed, transactionNotes);

        this.tokenRequestParameters = tokenRequestParameters;
    }

    @Override
    public Amount getAmount() {
        return amount;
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

    /**
     * Returns the inherited product list as a raw List, which is why the unchecked warning is
     * suppressed. Callers get the field's own reference, not a copy.
     */
    @Override @SuppressWarnings("unchecked")
    public List getProducts() {
        return products;
    }

    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    public TokenRequestParameters getTokenRequestParameters() {
        return tokenRequestParameters;
    }

    @Override
    public String getTransactionGroupID() {
        return transactionGroupId;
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
    public Boolean isCompleted() {
        return completed;
    }

    @Override
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Superclass data is written first and the token parameters last, matching the read order
        // in the Parcel constructor; reordering either side would misread the stream.
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(tokenRequestParameters, flags);
    }

    public TokenizableSaleTransactionRequest(Parcel parcel) {
        // Inherited state is read first, then the token parameters with their own class loader so
        // their Creator can be found. This abstract class declares no CREATOR, so each concrete
        // subclass needs its own Parcelable.Creator that calls this constructor.
        super(parcel);
        tokenRequestParameters = parcel.readParcelable(TokenRequestParameters.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
