/*
 * Carries a credit authorization request, fixed to TransactionType.CreditAuth, that adds a Card, a
 * UCIFormat and a cardPresent flag to the tokenizable sale base. Shorter constructors supply
 * defaults and pass down a chain that ends in the 16-argument constructor, which calls the
 * superclass and stores the three fields. Parceling writes the base state, then card, format and
 * cardPresent, and the Parcel constructor reads them back in that same order.
 */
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

public class KeyedCreditAuthTransactionRequest extends TokenizableSaleTransactionRequest {

    // Fields
    public final Card card;
    /**
     * Not final, unlike card and cardPresent, so this public field can be reassigned after
     * construction. writeToParcel accepts null here and writes Unknown in its place.
     */
    public UCIFormat uciFormat;

    /**
     * Boxed, so it may be null. The chain defaults it to false unless the 15- or 16-argument
     * constructor is used.
     */
    public final Boolean cardPresent;

    // Constructor
    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, Boolean completed) {
        // Passes ten nulls between amount and completed. The chain then adds UCIFormat.Unknown,
        // cardPresent false and a null merchantSpecificCode.
        this(card, amount, null, null, null, null, null, null, null, null, null, null, completed);
    }

    // Constructor
    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData) {
        // Without a completed argument, the chain reaches the 12-argument step, which sets
        // completed to false.
        this(card, amount, products, clerkId,clientTransactionId, customReference, customData, null, null, null);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt) {
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, null, null);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters) {
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, null);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes) {
        // completed defaults to false here. Use the 13-argument constructor to set it.
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, false);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed) {
        // UCIFormat.Unknown is the format used when the caller gives none.
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed,UCIFormat.Unknown);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, UCIFormat uciFormat) {
        // cardPresent defaults to false and merchantSpecificCode to null.
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed,uciFormat, false,null);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, UCIFormat uciFormat, Boolean cardPresent) {
        this(card, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt,tokenRequestParameters, transactionNotes, completed,uciFormat,cardPresent,null);
    }

    public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String transactionNotes, Boolean completed, UCIFormat uciFormat, Boolean cardPresent, String merchantSpecificCode) {
        // The type is fixed to CreditAuth. merchantSpecificCode goes only to the superclass and
        // has no field in this class.
        super(TransactionType.CreditAuth,  amount,  products,  clerkId,  clientTransactionId,  customReference,  customData,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, tokenRequestParameters,  transactionNotes, completed, merchantSpecificCode);

        // The card is stored as given, null included. writeParcelable and readParcelable carry a
        // null card through a parcel as null.
        this.card = card;
        this.uciFormat = uciFormat;

        this.cardPresent = cardPresent;
    }

    // Getters
    public Card getCard() {
        return this.card;
    }
    public UCIFormat getUCIFormat() {
        return this.uciFormat;
    }
    public Boolean isCardPresent() {
        return this.cardPresent;
    }

    /**
     * Android looks up this public static final CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<KeyedCreditAuthTransactionRequest> CREATOR = new Parcelable.Creator<KeyedCreditAuthTransactionRequest>() {
        public KeyedCreditAuthTransactionRequest createFromParcel(Parcel source) {
            return new KeyedCreditAuthTransactionRequest(source);
        }

        public KeyedCreditAuthTransactionRequest[] newArray(int size) {
            return new KeyedCreditAuthTransactionRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first, so super(parcel) reads back exactly these values before the card
        // is read.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.card, flags);
        // A null uciFormat is written as Unknown's name, so a request built with null reads back
        // as UCIFormat.Unknown rather than null.
        dest.writeString((uciFormat == null ? UCIFormat.Unknown.name() : uciFormat.name()));
        dest.writeValue(this.cardPresent);
    }

    public KeyedCreditAuthTransactionRequest(Parcel parcel) {
        super(parcel);

        // Card's class loader lets the Parcelable class be resolved. The read order mirrors
        // writeToParcel: card, format, cardPresent.
        this.card = parcel.readParcelable(Card.class.getClassLoader());
        // valueOf throws on a name that is not a constant. It relies on the writer always storing
        // a real name() and on the card read before it consuming exactly what was written.
        this.uciFormat = UCIFormat.valueOf(parcel.readString());
        this.cardPresent = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are among the parceled contents.
        return 0;
    }

}
