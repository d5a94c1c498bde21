/*
 * Builds a manually keyed credit-sale request for store-and-forward mode, adding four card-entry
 * values to BaseStoreAndForwardTransactionRequest: CVV requested, AVS requested, UCI format and
 * card present. Eight constructors chain toward the seventeen-argument one, and each step fills
 * one group of defaults. Only that last constructor calls the superclass, always with
 * TransactionType.CreditSale. The Parcel constructor and writeToParcel handle the base fields
 * first and then CVV, AVS, format and card present in one fixed order, so both sides must change
 * together.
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

public class StoreAndForwardKeyedCardSaleTransactionRequest extends BaseStoreAndForwardTransactionRequest {

    /**
     * Nullable Boolean. Constructors that do not take it set it to true.
     */
    public final Boolean cardCVVRequested;

    /**
     * Nullable Boolean that defaults to false. The constructors take it before cardCVVRequested,
     * which is the reverse of the field and parcel order, so positional arguments need care.
     */
    public final Boolean cardAVSRequested;

    /**
     * Constructors without a format parameter default it to UCIFormat.Unknown. A null passed
     * explicitly is kept until the object is parcelled.
     */
    public final UCIFormat uciFormat;

    /**
     * Defaults to false in every constructor that lacks a cardPresent parameter.
     */
    public final Boolean cardPresent;

    /**
     * With only amount and completed set, the chain gives: all descriptive fields null, AVS false,
     * CVV true, format Unknown, card present false, and no group ID or token parameters.
     */
    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount,
                                                          @NonNull Boolean completed) {

        this(amount, null, null, null, null, completed);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @NonNull Boolean completed) {

        // Passes merchant invoice ID through order number as null and continues to the
        // eleven-argument form.
        this(amount, products, clerkID, clientTransactionId, customReference, null, null, null, null, null, completed);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @NonNull Boolean completed) {

        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, null, null, null, null, completed);
    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                          @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed) {

        // Supplies the card defaults by position: false goes to cardAVSRequested and true to
        // cardCVVRequested.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, false, true);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData,
                                                          @Nullable String gpsLatitude, @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed,
                                                          @Nullable Boolean cardAVSRequested) {

        // The caller chooses AVS, while CVV is still requested by default.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, cardAVSRequested, true);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData,
                                                          @Nullable String gpsLatitude, @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed,
                                                          @Nullable Boolean cardAVSRequested, @Nullable Boolean cardCVVRequested) {

        // The format defaults to Unknown here.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, cardAVSRequested, cardCVVRequested, UCIFormat.Unknown);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData,
                                                          @Nullable String gpsLatitude, @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed,
                                                          @Nullable Boolean cardAVSRequested, @Nullable Boolean cardCVVRequested, @Nullable UCIFormat uciFormat) {

        // cardPresent defaults to false, and group ID and token parameters to null.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, cardAVSRequested, cardCVVRequested, uciFormat, false, null, null);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                          @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable Boolean cardAVSRequested, @Nullable Boolean cardCVVRequested, @Nullable UCIFormat uciFormat, @Nullable Boolean cardPresent) {

        // Takes cardPresent as given, null included; group ID and token parameters stay null.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, cardAVSRequested, cardCVVRequested, uciFormat, cardPresent, null, null);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                          @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable Boolean cardAVSRequested, @Nullable Boolean cardCVVRequested, @Nullable UCIFormat uciFormat, @Nullable Boolean cardPresent, @Nullable String transactionGroupID) {

        // Adds the transaction group ID; token parameters stay null.
        this(amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, cardAVSRequested, cardCVVRequested, uciFormat, cardPresent, transactionGroupID, null);

    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products, @Nullable String clerkID, @Nullable String clientTransactionId,
                                                          @Nullable String customReference, @Nullable String merchantInvoiceID, @Nullable String customData, @Nullable String gpsLatitude,
                                                          @Nullable Boolean showNotesAndInvoiceOnReceipt, @Nullable String orderNumber, @NonNull Boolean completed, @Nullable Boolean cardAVSRequested, @Nullable Boolean cardCVVRequested, @Nullable UCIFormat uciFormat, @Nullable Boolean cardPresent, @Nullable String transactionGroupID, @Nullable TokenRequestParameters tokenRequestParameters) {

        // Keyed sales still carry the CreditSale type. In this class only the four card-entry
        // fields set them apart.
        super(TransactionType.CreditSale, amount, products, clerkID, clientTransactionId, customReference, merchantInvoiceID, customData, gpsLatitude, showNotesAndInvoiceOnReceipt, orderNumber, completed, transactionGroupID, tokenRequestParameters);

        // All four fields are final, so each must be assigned exactly once here and once in the
        // Parcel constructor.
        this.cardCVVRequested = cardCVVRequested;
        this.cardAVSRequested = cardAVSRequested;
        this.uciFormat = uciFormat;
        this.cardPresent = cardPresent;

    }

    @Nullable
    public Boolean isCardCVVRequested() {
        // Returns null when the caller passed null; no default is applied when reading.
        return cardCVVRequested;
    }

    @Nullable
    public Boolean isCardAVSRequested() {
        return cardAVSRequested;
    }

    @Nullable
    public UCIFormat getUCIFormat() {
        return this.uciFormat;
    }

    @Nullable
    public Boolean isCardPresent() {
        return cardPresent;
    }


    // region Parcelable

    public StoreAndForwardKeyedCardSaleTransactionRequest(Parcel in) {

        super(in);
        // readValue with Boolean's class loader restores whatever writeValue wrote, null included.
        // The order CVV, AVS, format, card present must match writeToParcel.
        this.cardCVVRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.cardAVSRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Works because writeToParcel never writes null here, only an enum constant name.
        this.uciFormat = UCIFormat.valueOf(in.readString());
        this.cardPresent = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    public static final Parcelable.Creator<StoreAndForwardKeyedCardSaleTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardKeyedCardSaleTransactionRequest>() {

        @Override
        public StoreAndForwardKeyedCardSaleTransactionRequest createFromParcel(Parcel source) {

            return new StoreAndForwardKeyedCardSaleTransactionRequest(source);

        }

        @Override
        public StoreAndForwardKeyedCardSaleTransactionRequest[] newArray(int size) {

            return new StoreAndForwardKeyedCardSaleTransactionRequest[size];

        }
    };

    @Override
    public int describeContents() {

        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // writeValue tags each value with its type, so a null Boolean is written and read back as
        // null.
        dest.writeValue(this.cardCVVRequested);
        dest.writeValue(this.cardAVSRequested);
        // A null format is written as Unknown's name, so after a round trip it reads as Unknown,
        // not null.
        dest.writeString((this.uciFormat == null ? UCIFormat.Unknown.name() : this.uciFormat.name()));
        dest.writeValue(this.cardPresent);

    }

    //endregion
}
