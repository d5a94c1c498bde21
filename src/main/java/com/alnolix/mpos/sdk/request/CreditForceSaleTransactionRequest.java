/*
 * Builds a credit force-sale request that adds an authorization code, a system trace audit number
 * and a UCIFormat to the amount, products, references and receipt fields held by
 * PaymentTransaction. The constructors chain from eight up to fifteen arguments. Missing values
 * become null, completed becomes false and the format becomes UCIFormat.Unknown. The
 * fifteen-argument constructor sets the type to TransactionType.CreditForceSale. The Parcel
 * constructor reads the three added fields in the order writeToParcel writes them, after the
 * superclass data.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

public class CreditForceSaleTransactionRequest extends PaymentTransaction {
    /**
     * Final; set once, either by a constructor or by the Parcel constructor, and null if a caller
     * passes null.
     */
    public final String authorizationCode;
    /**
     * A boxed Integer, so it may be null. It is parceled with writeValue and readValue, which
     * carry a null across the round trip.
     */
    public final Integer systemTraceAuditNumber;
    public UCIFormat uciFormat;

    /**
     * gpsLatitude comes before authorizationCode in this argument list, while gpsLongitude appears
     * only in the longer forms, so positional callers must take care with the order.
     */
    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber) {
        // The four trailing nulls fill GPS longitude, merchant invoice id, the receipt flag and
        // notes; further down the chain, completed is set to false.
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, authorizationCode, systemTraceAuditNumber, null, null, null, null);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber, String gpsLongitude, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt) {
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, authorizationCode, systemTraceAuditNumber, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, null);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber, String gpsLongitude, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, String transactionNotes) {
        // completed defaults to Boolean false, not null.
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, authorizationCode, systemTraceAuditNumber, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes, false);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber, String gpsLongitude, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, String transactionNotes, Boolean completed) {
        // The format defaults to UCIFormat.Unknown and the order number to null.
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, authorizationCode,
                systemTraceAuditNumber, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes, completed, UCIFormat.Unknown, null);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber, String gpsLongitude, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, String transactionNotes, Boolean completed, UCIFormat uciFormat) {
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, authorizationCode,
                systemTraceAuditNumber, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes, completed, uciFormat, null);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String authorizationCode, Integer systemTraceAuditNumber, String gpsLongitude, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, String transactionNotes, Boolean completed, UCIFormat uciFormat, String orderNumber) {
        // The type is set only here, so every constructor path yields a CreditForceSale request.
        // The authorization code and audit number stay in this class instead of being passed up.
        super(TransactionType.CreditForceSale, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes, completed, orderNumber);
        this.authorizationCode = authorizationCode;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.uciFormat = uciFormat;
    }

    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    @Override
    public String getTransactionGroupID() {
        return transactionGroupId;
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
        return transactionNotes;
    }

    @Override
    public String getTransactionNotes() {
        return gpsLatitude;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public List getProducts() {
        return products;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Integer getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }

    /**
     * Returns the stored Boolean as it is. The shorter constructors make it false, but it is null
     * if a caller passes null to the longer ones.
     */
    @Override
    public Boolean isCompleted() {
        return completed;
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
    public Amount getAmount() {
        return amount;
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

    public static final Parcelable.Creator<CreditForceSaleTransactionRequest> CREATOR = new Parcelable.Creator<CreditForceSaleTransactionRequest>() {
        @Override
        public CreditForceSaleTransactionRequest createFromParcel(Parcel source) {
            return new CreditForceSaleTransactionRequest(source);
        }

        @Override
        public CreditForceSaleTransactionRequest[] newArray(int size) {
            return new CreditForceSaleTransactionRequest[size];
        }
    };

    public CreditForceSaleTransactionRequest(Parcel in) {
        super(in);
        authorizationCode = in.readString();
        // readValue returns Object, hence the cast; it gives null back when writeValue wrote a
        // null.
        systemTraceAuditNumber = (Integer)in.readValue(Integer.class.getClassLoader());
        // Enum valueOf throws on a null or unknown name, so this read relies on writeToParcel
        // always storing a real constant name.
        uciFormat = UCIFormat.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(authorizationCode);
        // writeValue tags the value with its type, so a null Integer survives; this call must stay
        // paired with readValue in the Parcel constructor, at the same position.
        dest.writeValue(systemTraceAuditNumber);
        // Null becomes Unknown, so the Parcel constructor's valueOf always receives a valid name.
        final UCIFormat safeUciFormat = uciFormat != null ? uciFormat : UCIFormat.Unknown;
        dest.writeString(safeUciFormat.name());
    }
}
