package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

/**
 * Completion request for an earlier credit auth. It is identified by originalSaleTransactionId,
 * which is held in this class rather than in the base class.
 */
public class CreditAuthCompleteTransactionRequest extends PaymentTransaction {
    // The transaction id of the original Credit Auth Sale transaction.
    public final String originalSaleTransactionId;
    //region Constructors
    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

     @param originalSaleTransactionId The transaction Id of the original Credit Auth Sale transaction.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.
     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount,
                                                List<Product> products,
                                                String clientTransactionId, String customReference, String gpsLatitude) {
        // Leaves clerkId null, along with GPS longitude, completed, notes and custom data.
        this(originalSaleTransactionId, amount, products, null, clientTransactionId, customReference, gpsLatitude, null, null, null, null);
    }

    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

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
     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount,
                                                List<Product> products, String clerkId, String clientTransactionId,
                                                String customReference, String gpsLatitude) {
        // Leaves GPS longitude, completed, transaction notes and custom data null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, null, null, null, null);
    }

    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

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
     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount,
                                                List<Product> products, String clerkId, String clientTransactionId,
                                                String customReference, String gpsLatitude,
                                                String gpsLongitude) {
        // Leaves completed, transaction notes and custom data null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, null, null, null);
    }

    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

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

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount,
                                                List<Product> products, String clerkId, String clientTransactionId,
                                                String customReference, String gpsLatitude,
                                                String gpsLongitude, Boolean completed) {
        // Leaves transaction notes and custom data null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, completed, null, null);
    }

    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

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

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction.

     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount,
                                                List<Product> products, String clerkId, String clientTransactionId,
                                                String customReference, String gpsLatitude,
                                                String gpsLongitude, Boolean completed, String transactionNotes) {
        // Leaves custom data null.
        this(originalSaleTransactionId, amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, completed, transactionNotes, null);
    }

    /**
     Initialize a new instance of this class to make an authorization complete transaction request.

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

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction.

     @param customData A String containing a JSON-serializable representation of a custom property
     collection for storing client specific data.
     */
    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> products,
                                                String clerkId, String clientTransactionId, String customReference,
                                                String gpsLatitude, String gpsLongitude,
                                                Boolean completed, String transactionNotes, String customData) {
        // The type is always CreditAuthCompletion. The null and false arguments are constants that
        // no constructor of this class lets a caller set.
        super(TransactionType.CreditAuthCompletion, amount, products,
                clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude,
                null, false, transactionNotes,
                completed, customData);
        // The field is final, so both this constructor and the Parcel constructor must assign it
        // exactly once.
        this.originalSaleTransactionId = originalSaleTransactionId;
    }


    /**
     * Base fields are read first, then the original sale id, matching the order in writeToParcel.
     */
    public CreditAuthCompleteTransactionRequest(Parcel in) {
        super(in);
        this.originalSaleTransactionId = in.readString();
    }
    //endregion

    //region Parcelable
    /**
     @return Returns the transaction ID of the original Credit Auth Sale transaction.
     */
    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }
    /**
     * <p>Required method to write to Parcel</p>
     * @param dest The Parcel to be written.
     * @param flags The flags used for parceling.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, where the reading constructor expects it. A null id
        // round-trips as null.
        dest.writeString(this.originalSaleTransactionId);
    }


    /**
     * Android looks up this public static field by the name CREATOR. It rebuilds the request
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<CreditAuthCompleteTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthCompleteTransactionRequest>() {
        @Override public CreditAuthCompleteTransactionRequest createFromParcel(Parcel in) {
            return new CreditAuthCompleteTransactionRequest(in);
        }

        @Override public CreditAuthCompleteTransactionRequest[] newArray(int size) {
            return new CreditAuthCompleteTransactionRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    //endregion

}
