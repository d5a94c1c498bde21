/*
 * Builds a credit-sale request for store-and-forward mode and adds one UCI format value on top of
 * BaseStoreAndForwardTransactionRequest. The constructors form a chain in which each shorter form
 * fills its missing arguments with null or a default and hands off to a longer one. The last
 * constructor passes TransactionType.CreditSale and the shared fields to the superclass, then
 * stores the format. writeToParcel writes the superclass fields and then the format's enum name,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * This class can be used to perform a credit sale transaction in Store and Forward mode.
 **/
public class StoreAndForwardCreditSaleTransactionRequest extends BaseStoreAndForwardTransactionRequest {


    /**
     * Public and mutable, so callers can replace it after construction. Constructors without a
     * format parameter leave it as UCIFormat.Unknown, while those that take one store whatever is
     * passed, null included.
     */
    public UCIFormat uciFormat;

    /**
     * Shortest form: products, clerk, IDs and reference are null. The chain runs through the six-
     * and eleven-argument constructors and ends with the format set to Unknown and no group ID or
     * token parameters.
     */
    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount,
                                                       @NonNull Boolean completed) {

        this(amount, null, null, null, null, completed);
    }

    /**
     * Adds products, clerk ID, client transaction ID and custom reference. The other five optional
     * values are passed as null.
     */
    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                       @Nullable String customReference, @NonNull Boolean completed) {

        this(amount, products, clerkID, clientTransactionId, customReference, null, null, null, null, null, completed);
    }
    /**
     * Same as the six-argument form plus a merchant invoice ID. Custom data, GPS latitude, receipt
     * flag and order number stay null.
     */
    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                       @Nullable String customReference, @Nullable String merchantInvoiceID,  @NonNull Boolean completed) {

        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, null, null, null, null, completed);
    }

    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                       @Nullable String customReference, @Nullable String merchantInvoiceID,
                                                       @Nullable String customData, @Nullable String gpsLatitude, @Nullable Boolean showNotesAndInvoiceOnReceipt,
                                                       @Nullable String orderNumber, @NonNull Boolean completed) {

        // Every constructor that takes no format ends up here, so this is where the default
        // UCIFormat.Unknown is chosen. Group ID and token parameters stay null.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, UCIFormat.Unknown, null, null);

    }

    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                       @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData,
                                                       @Nullable String gpsLatitude, @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable UCIFormat uciFormat) {

        // The caller's format is passed on unchanged, so a null here stays in the field until the
        // object is parcelled.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, uciFormat, null, null);

    }

    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                       @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                       @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable UCIFormat uciFormat, @Nullable String transactionGroupID) {

        // Adds only the transaction group ID; token request parameters stay null.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, uciFormat, transactionGroupID, null);

    }

    /**
     * @param amount                      The amount
     * @param products                    The purchased products list
     * @param clerkID                     The clerk id
     * @param clientTransactionId         The client transaction id
     * @param customReference             The custom reference
     * @param merchantInvoiceID           The merchant invoice id
     * @param customData                  The custom data
     * @param gpsLatitude                 The GPS latitude
     * @param showNotesAndInvoiceOnReceipt Whether notes and invoice are shown on the receipt
     * @param orderNumber                 The order number
     * @param completed                   Whether the transaction is completed
     * @param uciFormat                   The UCI format
     * @param transactionGroupID          The transaction group id
     * @param tokenRequestParameters      The token request parameters
     */

    public StoreAndForwardCreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                        @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                        @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable UCIFormat uciFormat, @Nullable String transactionGroupID, @Nullable TokenRequestParameters tokenRequestParameters) {

        // The transaction type is CreditSale for every instance built by these constructors. All
        // other shared values go to the store-and-forward base class.
        super(TransactionType.CreditSale, amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, transactionGroupID, tokenRequestParameters);
        // Assigned after super because a Java constructor must call its superclass first. It is
        // the only field this class adds.
        this.uciFormat = uciFormat;
    }


    @NonNull
    public UCIFormat getUCIFormat() {
        // Returns the field as stored. Unknown is put in place of null only when writing to a
        // parcel, not here.
        return this.uciFormat;
    }


    // region Parcelable implementation

    public StoreAndForwardCreditSaleTransactionRequest(Parcel in) {

        // Superclass fields are read first because writeToParcel writes them first. The reads must
        // follow the write order exactly, or every later value shifts.
        super(in);
        // valueOf needs an exact enum constant name, and writeToParcel always writes one. A string
        // that matches no constant makes it throw IllegalArgumentException.
        this.uciFormat = UCIFormat.valueOf(in.readString());

    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel. It hands the parcel
     * to the Parcel constructor above.
     */
    public static final Parcelable.Creator<StoreAndForwardCreditSaleTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardCreditSaleTransactionRequest>() {

        @Override
        public StoreAndForwardCreditSaleTransactionRequest createFromParcel(Parcel source) {

            return new StoreAndForwardCreditSaleTransactionRequest(source);

        }

        @Override
        public StoreAndForwardCreditSaleTransactionRequest[] newArray(int size) {

            return new StoreAndForwardCreditSaleTransactionRequest[size];

        }
    };

    @Override
    public int describeContents() {

        // Zero signals that the parcelled contents hold no file descriptors.
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // Null is written as Unknown's name so the reading side always gets a valid constant. A
        // request built with a null format therefore comes back from a parcel with Unknown.
        dest.writeString((this.uciFormat == null ? UCIFormat.Unknown.name() : this.uciFormat.name()));

    }

    //endregion
}
