package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * Credit auth request. On top of the tokenizable sale fields it carries an optional Card and a UCI
 * format, and both are parceled after the base fields.
 */
public class CreditAuthTransactionRequest extends TokenizableSaleTransactionRequest {
    // A card object that represents a card to be sent with a credit sale transaction request.
    public Card card;
    /**
     * No constructor here defaults this to Unknown, unlike the AVS-only and balance inquiry
     * requests. It stays null unless passed in, and becomes Unknown only after a parcel round
     * trip.
     */
    public UCIFormat uciFormat;
    //region Constructors
    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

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
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clientTransactionId, String customReference, String gpsLatitude) {
        // Delegates with clerkId null.
        this(amount, products, null, clientTransactionId, customReference, gpsLatitude);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.
     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude) {
        // GPS longitude, invoice id, receipt flag, token parameters and notes are passed as null.
        // Completed ends up false through the eleven-argument form.
        this(amount, products, clerkId, clientTransactionId, customReference, gpsLatitude, null, null, null, null,null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.
     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt) {
        // Leaves token parameters and transaction notes null.
        this(amount, products, clerkId, clientTransactionId,customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, null, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param tokenRequestParameters A TokenRequestParameters object allows you to request a token as part
     of a transaction request.
     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters) {
        // Leaves transaction notes null.
        this(amount, products, clerkId, clientTransactionId,customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenRequestParameters, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and
     if specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param tokenRequestParameters A TokenRequestParameters object allows you to request a token as part
     of a transaction request.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes) {
        // Every constructor without a completed parameter ends up here, so completed defaults to
        // false, not null. UCI format and custom data are null.
        this(amount, products, clerkId, clientTransactionId,customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenRequestParameters, transactionNotes, false, null, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.
     */
    public CreditAuthTransactionRequest(Amount amount, Boolean completed) {
        // Only amount and completed are set. Products, identifiers, GPS values, token parameters,
        // notes and UCI format are all null.
        this(amount, null, null, null, null, null, null, null, null, null, null, completed, null, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param tokenRequestParameters A TokenRequestParameters object allows you to request a token as part
     of a transaction request.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     */

    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes,
                                        Boolean completed) {
        // Leaves UCI format and custom data null.
        this(amount, products, clerkId, clientTransactionId,customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenRequestParameters, transactionNotes, completed, null, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param tokenRequestParameters A TokenRequestParameters object allows you to request a token as part
     of a transaction request.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param uciFormat An Enum specifying the UCI format to be sent to an acquirer when a UCI chip
     card is presented.


     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes,
                                        Boolean completed, UCIFormat uciFormat) {
        // Leaves custom data null.
        this(amount, products, clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude, merchantInvoiceId,
                showNotesAndInvoiceOnReceipt, tokenRequestParameters, transactionNotes,
                completed, uciFormat, null);
    }

    /**
     Initialize a new instance of this class to make a Credit Auth transaction request.
     Credit Auth requests authorize a card for an amount but does not complete the purchase.

     @param amount An Amount object containing the amount of the monetary
     portion of a sale.

     @param products An object containing line-item details representing
     goods and services purchased.

     @param clientTransactionId A String containing a unique identifier for this transaction.

     @param clerkId A String containing the ID of the clerk who initiated this transaction.


     @param customReference A String describing a user-generated String that will be included in the
     transaction initiated event, transaction completed callback, and if
     specified, printed on the receipt.

     @param gpsLatitude A String containing the gps coordinates of the latitude of the
     transaction.

     @param gpsLongitude A String containing the gps coordinates for the longitude of the
     transaction.

     @param merchantInvoiceId A String containing a merchant-specified invoice
     identifier. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param showNotesAndInvoiceOnReceipt A Boolean specifying if the value for merchantInvoiceId
     and transactionNotes should be printed on the receipt. If a true
     value is specified and no value is specified for merchantInvoiceId
     and transactionNotes, the value for
     actualTransactionId will be displayed on
     the receipt.

     @param tokenRequestParameters A TokenRequestParameters object allows you to request a token as part
     of a transaction request.

     @param transactionNotes A string used to specify any user-defined notes
     regarding the transaction. A value for
     showNotesAndInvoiceOnReceipt must be
     specified in order for this field to be
     printed on the transaction receipt.

     @param completed A Boolean specifying if a transaction will be completed.  Specify True if the
     transaction will be completed, false if a completion will be
     sent at a later time.

     @param uciFormat An Enum specifying the UCI format to be sent to an acquirer when a UCI chip
     card is presented.

     @param customData A String containing a JSON-serializable representation of a custom property
     collection for storing client specific data.

     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products,
                                        String clerkId, String clientTransactionId, String customReference,
                                        String gpsLatitude, String gpsLongitude, String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes,
                                        Boolean completed, UCIFormat uciFormat,
                                        String customData) {
        // The type is always CreditAuth. The card is not a constructor argument and stays null
        // until setCard is called.
        super(TransactionType.CreditAuth, amount, products,
                clerkId, clientTransactionId, customReference,
                gpsLatitude, gpsLongitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenRequestParameters, transactionNotes,
                completed, customData);

        // Stored as given, including null. Only writeToParcel substitutes Unknown.
        this.uciFormat = uciFormat;
    }

    /**
     * Reads base fields, then the card, then the UCI format name, the same order writeToParcel
     * uses. Changing one side without the other misreads every later field.
     */
    public CreditAuthTransactionRequest(Parcel in) {
        super(in);
        // Card's class loader is passed so the Card can be instantiated from the parcel. A null
        // card written by writeParcelable reads back as null.
        this.card = in.readParcelable(Card.class.getClassLoader());
        String uciFormatName = in.readString();
        // valueOf throws on a name that is not a current UCIFormat constant. Renaming a constant
        // breaks reading parcels written under the old name.
        this.uciFormat = UCIFormat.valueOf(uciFormatName);
    }
    /**
     Gets the Card object of a Credit Sale

     @return Returns the Card object of a Credit Sale.
     */
    public Card getCard() {
        // Null unless setCard was called or the request was unparceled with a card present.
        return card;
    }

    /**
     @return Returns the UCIFormat enum.
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }
    /**
     Sets the Card object of a Credit Sale

     @param card A Card object containing a card to be sent with a credit sale transaction request.
     */
    public void setCard(Card card) {
        // The only way to attach a card after construction. The reference is stored as given.
        this.card = card;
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
        // The card is written before the UCI format, matching the read order. writeParcelable
        // accepts a null card.
        dest.writeParcelable(this.card, flags);

        // Null is written as Unknown so valueOf never receives null. getUCIFormat on the
        // unparceled copy returns Unknown where the original returned null.
        UCIFormat target = uciFormat == null? UCIFormat.Unknown :uciFormat;
        dest.writeString(target.name());
    }

    /**
     * Android looks up this public static field by the name CREATOR. It rebuilds the request
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<CreditAuthTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthTransactionRequest>() {
        @Override public CreditAuthTransactionRequest createFromParcel(Parcel in) {
            return new CreditAuthTransactionRequest(in);
        }

        @Override public CreditAuthTransactionRequest[] newArray(int size) {
            return new CreditAuthTransactionRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    //endregion
}
