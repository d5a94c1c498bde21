package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

/**
 * Cash sale request. It adds no fields to PaymentTransaction, so parceling is done entirely by the
 * base class.
 */
public class CashSaleTransactionRequest extends PaymentTransaction {

    //region Constructors
    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products,
                                      String clientTransactionId, String clerkId, String customReference) {
        // Delegates to the six-argument form with a null taxiTransactionId.
        this(amount, products, null, clientTransactionId, clerkId, customReference);
    }

    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CashSaleTransactionRequest(Amount amount, Boolean completed) {
        // Only amount and completed are set. Products, every identifier, GPS values, invoice id,
        // receipt flag and notes are all null.
        this(amount, null, null, null, null, null, null, null, null, completed, null);
    }

    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param taxiTransactionId A String containing a unique identifier for this transaction
     transaction.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products,
                                      String taxiTransactionId, String clientTransactionId, String clerkId, String customReference) {
        // The six trailing parameters of the full constructor (GPS latitude, GPS longitude, invoice
        // id, receipt flag, completed and notes) are passed as null.
        this(amount, products, clerkId, clientTransactionId, customReference, null, null, null, null, null, null);
    }


    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products,
                                      String clerkId, String clientTransactionId, String customReference,
                                      String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                      Boolean showNotesAndInvoiceOnReceipt) {
        // Leaves completed and transaction notes null.
        this(amount, products, clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt,
                null,null);
    }

    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products,
                                      String clerkId, String clientTransactionId, String customReference,
                                      String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                      Boolean showNotesAndInvoiceOnReceipt, Boolean completed) {
        // Leaves transaction notes null.
        this(amount, products, clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude, merchantInvoiceId, showNotesAndInvoiceOnReceipt,
                completed,null);
    }

    /**
     Initialize a new instance of this class to make a Cash Sale transaction request.
     A Cash Sale is a transaction that describes movement of something of value for some amount of cash.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products,
                                      String clerkId, String clientTransactionId, String customReference,
                                      String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                      Boolean showNotesAndInvoiceOnReceipt, Boolean completed,
                                      String transactionNotes) {
        // The type is always CashSale, and the final base argument is always null. In this
        // signature clerkId comes before clientTransactionId, the reverse of the documented order.
        // Both are Strings, so swapping them still compiles.
        super(TransactionType.CashSale, amount, products,
                clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, transactionNotes,
                completed, null);
    }

    /**
     * Reads only base fields, matching writeToParcel, which adds nothing. New fields must be added
     * to both in the same order.
     */
    public CashSaleTransactionRequest(Parcel in) {
        super(in);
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
    }

    /**
     * Android looks up this public static field by the name CREATOR. It rebuilds the request
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<CashSaleTransactionRequest> CREATOR = new Parcelable.Creator<CashSaleTransactionRequest>() {
        @Override public CashSaleTransactionRequest createFromParcel(Parcel in) {
            return new CashSaleTransactionRequest(in);
        }

        @Override public CashSaleTransactionRequest[] newArray(int size) {
            return new CashSaleTransactionRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    //endregion

}
