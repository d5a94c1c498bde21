/*
 * Builds a credit refund request tied to an earlier sale. All of its state lives in
 * AmountTransaction; this class only chooses the type and exposes the inherited fields. Each
 * constructor adds one more trailing argument and fills the rest with null. They all end in the
 * eight-argument one, which sets TransactionType.CreditRefund. Parceling is left entirely to the
 * superclass, so the field order is whatever AmountTransaction reads and writes.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

import unnamed.AmountTransaction;

public class CreditRefundTransactionRequest extends AmountTransaction {

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clerkId, String customReference) {
        // Watch the argument order. This four-argument form takes clerkId and then
        // customReference, and passes null for clientTransactionId. The five-argument form below
        // puts clientTransactionId before clerkId, so two strings in the wrong slots compile
        // without complaint.
        this(originalSaleTransactionId, amount, null, clerkId, customReference, null, null, null);
    }

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId, String clerkId, String customReference) {
        // Merchant invoice id, custom data and notes default to null.
        this(originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, null, null, null);
    }

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId, String clerkId, String customReference, String merchantInvoiceId) {
        this(originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, merchantInvoiceId, null, null);
    }

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId, String clerkId, String customReference, String merchantInvoiceId, String customData) {
        this(originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, merchantInvoiceId, customData, null);
    }

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clientTransactionId, String clerkId, String customReference, String merchantInvoiceId, String customData, String transactionNotes) {
        // No GPS or receipt-flag arguments are taken, so the getters for those fields return only
        // what AmountTransaction sets by itself.
        super(TransactionType.CreditRefund, originalSaleTransactionId, amount, clientTransactionId, clerkId, customReference, merchantInvoiceId, customData, transactionNotes);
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
    public String getClerkID() {
        return clerkId;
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
    public void setAmount(Amount amount) {
        // Together with setCustomData, this is one of only two setters here, so the refund amount
        // can still change after construction.
        this.amount = amount;
    }

    @Override
    public Amount getAmount() {
        return amount;
    }

    /**
     * Returns the base field saleReferenceId, which the constructors' first argument sets.
     */
    @Override
    public String getOriginalSaleTransactionId() {
        return saleReferenceId;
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

    public static final Parcelable.Creator<CreditRefundTransactionRequest> CREATOR = new Parcelable.Creator<CreditRefundTransactionRequest>() {
        @Override
        public CreditRefundTransactionRequest createFromParcel(Parcel source) {
            return new CreditRefundTransactionRequest(source);
        }

        @Override
        public CreditRefundTransactionRequest[] newArray(int size) {
            return new CreditRefundTransactionRequest[size];
        }
    };

    public CreditRefundTransactionRequest(Parcel in) {
        // Nothing is read beyond the superclass fields, because this class adds no state of its
        // own.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pairs with the Parcel constructor: both leave everything to AmountTransaction, so adding
        // a field here would need a matching read and write on both sides.
        super.writeToParcel(dest, flags);
    }
}
