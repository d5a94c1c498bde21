/*
 * Describes a credit sale request, fixed to TransactionType.CreditSale, that adds four
 * card-handling settings to the tokenizable sale base. Each shorter constructor fills in defaults
 * and delegates one step down a chain. The chain ends at the 17-argument constructor, which hands
 * the shared values to the superclass and stores the four own fields. Instances are written to and
 * rebuilt from an Android Parcel. writeToParcel writes the base state first and then this class's
 * four values, and the Parcel constructor must read them back in exactly that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

public class KeyedCardSaleTransactionWithCardReaderRequest extends TokenizableSaleTransactionRequest {

    // Fields
    public final UCIFormat uciFormat;
    /**
     * Boxed Boolean rather than boolean, so null is a legal value and survives parceling through
     * writeValue/readValue. The constructors that do not take this value default it to false.
     */
    public final Boolean cardAVSRequested;
    /**
     * The constructors that do not take this value default it to true, unlike cardAVSRequested.
     */
    public final Boolean cardCVVRequested;
    /**
     * The chain defaults this to false at the 15-argument step. Only the 16- and 17-argument
     * constructors take it from the caller.
     */
    public final Boolean cardPresent;

    // Constructor
    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, Boolean completed) {
        // Shortest form: only amount and completed are given, and the ten values between them are
        // null. The chain then supplies cardAVSRequested false, cardCVVRequested true,
        // UCIFormat.Unknown, cardPresent false and a null merchantSpecificCode.
        this(amount, null, null, null, null, null, null, null, null, null, null, completed);
    }

    // Constructor
    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData) {
        // GPS coordinates and showNotesAndInvoiceOnReceipt stay null. completed ends up false
        // through the 11-argument step that this call reaches.
        this(amount, products, clerkID, clientTransactionId, customReference, customData,null, null, null);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt) {
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, null, null);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters) {
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, tokenRequestParameters, null);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes) {
        // completed is fixed to false here. Callers that need another value use the 12-argument
        // constructor.
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, false, false, true);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed) {
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed, false, true);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, Boolean cardAVSRequested) {
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed, cardAVSRequested, true);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, Boolean cardAVSRequested, Boolean cardCVVRequested) {
        // UCIFormat.Unknown becomes the format whenever the caller does not choose one.
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed, cardAVSRequested, cardCVVRequested,UCIFormat.Unknown);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, Boolean cardAVSRequested, Boolean cardCVVRequested, UCIFormat uciFormat) {
        // cardPresent defaults to false and merchantSpecificCode to null.
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed, cardAVSRequested, cardCVVRequested,uciFormat, false,null);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, Boolean cardAVSRequested, Boolean cardCVVRequested, UCIFormat uciFormat, Boolean cardPresent) {
        this(amount, products, clerkID, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed, cardAVSRequested, cardCVVRequested,uciFormat, cardPresent,null);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, Boolean cardAVSRequested, Boolean cardCVVRequested, UCIFormat uciFormat, Boolean cardPresent, String merchantSpecificCode) {
        // Every constructor except the Parcel one ends here. The transaction type is fixed to
        // CreditSale, and merchantSpecificCode is handed to the superclass instead of being stored
        // in this class.
        super(TransactionType.CreditSale,  amount,  products,  clerkID,  clientTransactionId,  customReference,  customData,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, tokenRequestParameters,  transactionNotes, completed, merchantSpecificCode);

        // The four own fields are assigned exactly as given, null included. No defaulting happens
        // at this level, so a direct call with a null uciFormat keeps null until the object is
        // parceled.
        this.cardAVSRequested = cardAVSRequested;
        this.cardCVVRequested = cardCVVRequested;
        this.uciFormat = uciFormat;
        this.cardPresent = cardPresent;
    }

    // Getters
    public UCIFormat getUCIFormat() {
        return this.uciFormat;
    }
    public Boolean isCardAVSRequested() {
        return this.cardAVSRequested;
    }
    public Boolean isCardCVVRequested() {
        return this.cardCVVRequested;
    }
    public Boolean isCardPresent() {
        return this.cardPresent;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them,
     * which is why it is a public static final field with this exact name.
     */
    public static final Parcelable.Creator<KeyedCardSaleTransactionWithCardReaderRequest> CREATOR = new Parcelable.Creator<KeyedCardSaleTransactionWithCardReaderRequest>() {
        public KeyedCardSaleTransactionWithCardReaderRequest createFromParcel(Parcel source) {
            return new KeyedCardSaleTransactionWithCardReaderRequest(source);
        }

        public KeyedCardSaleTransactionWithCardReaderRequest[] newArray(int size) {
            return new KeyedCardSaleTransactionWithCardReaderRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so super(parcel) in the Parcel constructor consumes exactly what
        // super.writeToParcel produced before this class's values are read.
        super.writeToParcel(dest, flags);

        // The order is CVV, AVS, format, present, which differs from the field declaration order.
        // The Parcel constructor reads in this same sequence; if only one side changed, the two
        // flags would silently swap.
        dest.writeValue(this.cardCVVRequested);
        dest.writeValue(this.cardAVSRequested);
        // A null uciFormat is written as the name of Unknown, so the reader never meets a null
        // name. For example, a request built with uciFormat null comes back from a parcel with
        // UCIFormat.Unknown.
        dest.writeString((uciFormat == null ? UCIFormat.Unknown.name() : uciFormat.name()));
        dest.writeValue(this.cardPresent);
    }

    public KeyedCardSaleTransactionWithCardReaderRequest(Parcel parcel) {
        super(parcel);

        // readValue with the Boolean class loader returns the boxed value or null, matching the
        // writeValue call in writeToParcel.
        this.cardCVVRequested = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.cardAVSRequested = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // valueOf throws IllegalArgumentException for any string that is not a constant name. This
        // line therefore depends on the writer's name() output and on the earlier reads having
        // consumed exactly the earlier values.
        this.uciFormat = UCIFormat.valueOf(parcel.readString());
        this.cardPresent = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are among the parceled contents.
        return 0;
    }

}
