/*
 * Builds a credit sale-adjust request that keeps the id of the sale being adjusted next to the
 * amount, products, references and receipt fields held by PaymentTransaction. The three public
 * constructors chain down to the thirteen-argument one. That constructor sets
 * TransactionType.CreditSaleAdjust and passes everything except the sale id to the superclass. The
 * getters read inherited fields. The Parcel constructor reads the sale id right after the
 * superclass data, which is the slot writeToParcel fills last.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

public class CreditSaleAdjustTransactionRequest extends PaymentTransaction {
    /**
     * Final; set once by a constructor or by the Parcel constructor, and null if a caller passes
     * null.
     */
    public final String originalSaleTransactionId;

    public CreditSaleAdjustTransactionRequest(
            String originalSaleTransactionId,
            Amount amount,
            String merchantInvoiceID,
            Boolean completed) {
        // This short form keeps only the sale id, amount, invoice id and completion flag.
        // Products, clerk, client transaction id, reference, GPS, the receipt flag, custom data
        // and notes are all null.
        this(originalSaleTransactionId, amount,
                null,
                null,
                null,
                null,
                null,
                null,
                merchantInvoiceID, null, null, completed, null);
    }

    public CreditSaleAdjustTransactionRequest(
            String originalSaleTransactionId,
            Amount amount,
            List<Product> products,
            String clerkId,
            String clientTransactionId,
            String customReference,
            String gpsLatitude,
            String gpsLongitude,
            String merchantInvoiceId,
            Boolean showNotesAndInvoiceOnReceipt,
            String customData,
            Boolean completed) {
        // The notes default to null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, customData, completed, null);
    }

    public CreditSaleAdjustTransactionRequest(
            String originalSaleTransactionId,
            Amount amount,
            List<Product> products,
            String clerkId,
            String clientTransactionId,
            String customReference,
            String gpsLatitude,
            String gpsLongitude,
            String merchantInvoiceId,
            Boolean showNotesAndInvoiceOnReceipt,
            String customData,
            Boolean completed,
            String transactionNotes) {
        // The sale id is not passed to the superclass; only this class stores it, so this class
        // must also write and read it in its own parceling code.
        super(TransactionType.CreditSaleAdjust, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude,
                gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, customData, completed, transactionNotes);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    @Override
    public String getTransactionGroupID() {
        return transactionGroupId;
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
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
    public List getProducts() {
        return products;
    }

    /**
     * Returns the boxed Boolean as it is; it is null if a caller passed null for completed.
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

    public static final Parcelable.Creator<CreditSaleAdjustTransactionRequest> CREATOR = new Parcelable.Creator<CreditSaleAdjustTransactionRequest>() {
        @Override
        public CreditSaleAdjustTransactionRequest createFromParcel(Parcel source) {
            return new CreditSaleAdjustTransactionRequest(source);
        }

        @Override
        public CreditSaleAdjustTransactionRequest[] newArray(int size) {
            return new CreditSaleAdjustTransactionRequest[size];
        }
    };

    public CreditSaleAdjustTransactionRequest(Parcel in) {
        super(in);
        // Read after super(in) so that it matches writeToParcel, which writes it after the
        // superclass fields.
        originalSaleTransactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the superclass write; moving it would shift every later read in the
        // Parcel constructor.
        dest.writeString(originalSaleTransactionId);
    }
}
