package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

/**
 * Adjust request on an earlier credit auth. It keeps the original sale's transaction id in its own
 * final field instead of passing it to the base class.
 */
public class CreditAuthAdjustTransactionRequest extends PaymentTransaction {
    // The transaction id of the original Credit Auth Sale transaction.
    public final String originalSaleTransactionId;
    //region Constructors
    /**
     Initialize a new instance of this class to make an authorization Adjust transaction request.
     Performs an authorization Adjust on a Credit Auth Sale transaction.

     @param taxiTransactionId The transaction Id of the original Credit Auth Sale transaction.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CreditAuthAdjustTransactionRequest(String taxiTransactionId, Amount amount,
                                              String merchantInvoiceId, Boolean completed) {
        // The first argument, named taxiTransactionId, is stored as originalSaleTransactionId.
        // Only amount, merchantInvoiceId and completed are set; all other fields are null.
        this(taxiTransactionId, amount, null, null, null, null, null, null, merchantInvoiceId, null, null, completed, null);
    }

    /**
     Initialize a new instance of this class to make an authorization Adjust transaction request.
     Performs an authorization Adjust on a Credit Auth Sale transaction.

     @param originalSaleTransactionId The transaction Id of the original Credit Auth Sale transaction.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CreditAuthAdjustTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products,
                                              String clerkId, String clientTransactionId, String customReference,
                                              String gpsLatitude, String gpsLongitude,
                                              String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt,
                                              String transactionNotes, Boolean completed) {
        // Leaves custom data null.
        this(originalSaleTransactionId, amount, products,
                clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes,
                completed, null);
    }

    /**
     Initialize a new instance of this class to make an authorization Adjust transaction request.
     Performs an authorization Adjust on a Credit Auth Sale transaction.

     @param originalSaleTransactionId The transaction Id of the original Credit Auth Sale transaction.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param customData A String containing a JSON-serializable representation of a custom property
     collection for storing client specific data.
     */
    public CreditAuthAdjustTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products,
                                              String clerkId, String clientTransactionId, String customReference,
                                              String gpsLatitude, String gpsLongitude,
                                              String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt,
                                              String transactionNotes, Boolean completed, String customData) {
        // The type is always CreditAuthAdjust.
        super(TransactionType.CreditAuthAdjust, amount, products,
                clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes,
                completed, customData);
        // The field is final, so every constructor must assign it exactly once.
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    /**
     * Base fields are read first, then the original sale id, matching the order in writeToParcel.
     */
    public CreditAuthAdjustTransactionRequest(Parcel in) {
        super(in);
        this.originalSaleTransactionId = in.readString();
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }
    //endregion


    //region Parcelable

    /**
     * <p>Required method to write to Parcel</p>
     * @param dest The Parcel to be written.
     * @param flags The flags used for parceling.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel because the reading constructor expects it last.
        // writeString accepts null, so a null id reads back as null.
        dest.writeString(this.originalSaleTransactionId);
    }

    /**
     * Android looks up this public static field by the name CREATOR. It rebuilds the request
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<CreditAuthAdjustTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthAdjustTransactionRequest>() {
        @Override public CreditAuthAdjustTransactionRequest createFromParcel(Parcel in) {
            return new CreditAuthAdjustTransactionRequest(in);
        }

        @Override public CreditAuthAdjustTransactionRequest[] newArray(int size) {
            return new CreditAuthAdjustTransactionRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    //endregion

}
