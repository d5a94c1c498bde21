/*
 * Builds a credit re-authorization request that records the id of an earlier sale on top of
 * TokenizableSaleTransactionRequest. That superclass holds the amount, products, references, GPS,
 * receipt, token, custom-data, completion and notes fields. Every constructor funnels into the
 * fourteen-argument one, which sets the type to TransactionType.CreditAuth. Object arguments
 * default to null, and the primitive receipt and completed flags default to false. Parceling adds
 * only the original sale id after the superclass data, and the Parcel constructor reads it from
 * the same position.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

public class CreditReauthTransactionRequest extends TokenizableSaleTransactionRequest {
    /**
     * Final; set once by a constructor or by the Parcel constructor, and null if a caller passes
     * null.
     */
    public final String originalSaleTransactionId;

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference) {
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, null);
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude) {
        // The receipt flag and completed start as false because those parameters are primitive
        // booleans. GPS longitude, invoice id, custom data, token parameters and notes are null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, null, null, false, null, false, null, null);
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId, boolean showNotesAndInvoiceOnReceipt) {
        // Custom data, token parameters and notes default to null, and completed defaults to
        // false.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, null, false, null, null);
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId, boolean showNotesAndInvoiceOnReceipt, String customData, boolean completed) {
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, customData, completed, null, null);
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId, boolean showNotesAndInvoiceOnReceipt, String customData, boolean completed, TokenRequestParameters tokenReqParams) {
        // Only the notes stay null here.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, customData, completed, tokenReqParams, null);
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId, boolean showNotesAndInvoiceOnReceipt, String customData, boolean completed, TokenRequestParameters tokenReqParams, String transactionNotes) {
        // The superclass takes the token parameters before custom data and completed, which is a
        // different order from this constructor's own parameters.
        super(TransactionType.CreditAuth, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenReqParams, customData, completed, transactionNotes);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    public CreditReauthTransactionRequest(String originalSaleTransactionId, Amount amount, boolean completed) {
        // Builds a request from only the sale id, amount and completion flag. Products, clerk,
        // references, GPS, invoice id, custom data, token parameters and notes are null, and the
        // receipt flag is false.
        this(originalSaleTransactionId, amount, null, null, null, null, null, null, null, false, null, completed, null, null);
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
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

    public static final Parcelable.Creator<CreditReauthTransactionRequest> CREATOR = new Parcelable.Creator<CreditReauthTransactionRequest>() {
        @Override
        public CreditReauthTransactionRequest createFromParcel(Parcel source) {
            return new CreditReauthTransactionRequest(source);
        }

        @Override
        public CreditReauthTransactionRequest[] newArray(int size) {
            return new CreditReauthTransactionRequest[size];
        }
    };

    public CreditReauthTransactionRequest(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes it after the superclass fields.
        originalSaleTransactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay the last write so that it lines up with the read in the Parcel constructor.
        dest.writeString(originalSaleTransactionId);
    }
}
