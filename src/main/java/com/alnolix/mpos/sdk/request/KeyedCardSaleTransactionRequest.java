/*
 * Carries a sale request for a card supplied at construction and moves it across an Android
 * Parcel. It builds on TokenizableSaleTransactionRequest and holds the card, a UCIFormat and a
 * card-present flag in final fields. Constructors fill missing trailing arguments and delegate to
 * the sixteen-argument one, which passes TransactionType.CreditSale to the superclass. The parcel
 * layout is superclass data, card, format name, then the card-present flag, and the Parcel
 * constructor reads in that order.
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

public class KeyedCardSaleTransactionRequest extends TokenizableSaleTransactionRequest
{

    /**
     * Final: set once from the constructor or the parcel, so there is no setter.
     */
    public final Card card;
    /**
     * Boxed so it can be null; the shorter constructors default it to false.
     */
    public final Boolean cardPresent;
    /**
     * Defaults to UCIFormat.Unknown, but holds null if a caller passes null.
     */
    public final UCIFormat uciFormat;

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, Boolean showNotesAndInvoiceOnRecipt)
    {
        // Only the card, amount and receipt flag are given. The rest take the ten-argument
        // constructor's defaults.
        this(card1, amount, null, null, null, null, null, null, null, showNotesAndInvoiceOnRecipt);
    }

    public Card getCard()
    {
        return card;
    }

    public UCIFormat getUCIFormat()
    {
        return uciFormat;
    }

    public Boolean isCardPresent()
    {
        return cardPresent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(card, i);
        UCIFormat uciformat = uciFormat;
        // Null is written as Unknown so the later valueOf succeeds; a null format returns as
        // Unknown.
        if(uciformat == null)
            uciformat = UCIFormat.Unknown;
        parcel.writeString(uciformat.name());
        // writeValue tags the value's type and accepts null, so a null flag survives the round
        // trip as null.
        parcel.writeValue(cardPresent);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2)
    {
        // Null is inserted as the fourth argument, so s, s1 and s2 shift one place later.
        this(card1, amount, list, null, s, s1, s2);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3)
    {
        // s4, s5, boolean1, the token parameters and s6 default to null.
        this(card1, amount, list, s, s1, s2, s3, null, null, null, null, null);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1)
    {
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, null, null);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters)
    {
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, null);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6)
    {
        // boolean2 defaults to false on every shorter path.
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, Boolean.valueOf(false));
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2)
    {
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, UCIFormat.Unknown);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2, UCIFormat uciformat)
    {
        // Adds the card-present default of false and a null s7. For example, the seven-argument
        // constructor reaches here with uciformat Unknown, so the result has cardPresent false and
        // format Unknown.
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, uciformat, Boolean.valueOf(false), null);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2, UCIFormat uciformat, Boolean boolean3)
    {
        this(card1, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, uciformat, boolean3, null);
    }

    public KeyedCardSaleTransactionRequest(Card card1, Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, 
            String s5, Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2, UCIFormat uciformat, Boolean boolean3, String s7)
    {
        // The superclass gets TransactionType.CreditSale; card, format and card-present flag are
        // kept only in this class.
        super(TransactionType.CreditSale, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, s7);
        card = card1;
        uciFormat = uciformat;
        cardPresent = boolean3;
    }

    public KeyedCardSaleTransactionRequest(Parcel parcel)
    {
        super(parcel);
        card = parcel.readParcelable(Card.class.getClassLoader());
        uciFormat = UCIFormat.valueOf(parcel.readString());
        // readValue returns Object, so it is cast; the flag was written last, so it is read last.
        cardPresent = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<KeyedCardSaleTransactionRequest> CREATOR = new Parcelable.Creator<KeyedCardSaleTransactionRequest>() {

        @Override
        public KeyedCardSaleTransactionRequest createFromParcel(Parcel parcel)
        {
            return new KeyedCardSaleTransactionRequest(parcel);
        }

        @Override
        public KeyedCardSaleTransactionRequest[] newArray(int i)
        {
            return new KeyedCardSaleTransactionRequest[i];
        }

    }
;

}
