/*
 * Carries a credit-sale request and moves it across an Android Parcel. It adds an optional card
 * and a UCIFormat to what TokenizableSaleTransactionRequest holds. Each shorter constructor fills
 * its missing trailing arguments and delegates down a chain ending in the fourteen-argument one,
 * which fixes the type to TransactionType.CreditSale before storing uciFormat. No constructor sets
 * the card; it comes only from setCard or from a parcel. writeToParcel and the Parcel constructor
 * must keep one order: superclass data, then card, then the format name.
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

public class CreditSaleTransactionRequest extends TokenizableSaleTransactionRequest
{

    /**
     * Null until setCard is called or a parcel supplies it; it may be written to a parcel as null
     * and read back as null.
     */
    public Card card;
    /**
     * Defaults to UCIFormat.Unknown along the constructor chain, but stays null if a caller passes
     * null explicitly.
     */
    public UCIFormat uciFormat;

    public CreditSaleTransactionRequest(Amount amount, Boolean showNotesAndInvoiceOnRecipt)
    {
        // Only the amount and the receipt flag are given here. The rest take the nine-argument
        // constructor's defaults.
        this(amount, null, null, null, null, null, null, null, showNotesAndInvoiceOnRecipt);
    }

    public Card getCard()
    {
        return card;
    }

    public UCIFormat getUCIFormat()
    {
        return uciFormat;
    }

    public void setCard(Card card1)
    {
        card = card1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(card, i);
        UCIFormat uciformat = uciFormat;
        // A null format is written as Unknown so that valueOf in the Parcel constructor always
        // gets a constant name; a request built with null therefore comes back as Unknown, not
        // null.
        if(uciformat == null)
            uciformat = UCIFormat.Unknown;
        parcel.writeString(uciformat.name());
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2)
    {
        // Null is inserted as the third argument, so s, s1 and s2 shift to the fourth, fifth and
        // sixth places.
        this(amount, list, null, s, s1, s2);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3)
    {
        // s4, s5, boolean1, the token parameters and s6 all default to null here.
        this(amount, list, s, s1, s2, s3, null, null, null, null, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, null, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1, TokenRequestParameters tokenrequestparameters)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6)
    {
        // Boolean false is the default for boolean2 on every shorter path.
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, Boolean.valueOf(false));
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2)
    {
        // UCIFormat.Unknown and a null s7 are the defaults added here.
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, UCIFormat.Unknown, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2, UCIFormat uciformat)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, uciformat, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, String s4, String s5, 
            Boolean boolean1, TokenRequestParameters tokenrequestparameters, String s6, Boolean boolean2, UCIFormat uciformat, String s7)
    {
        // The type is fixed here, so every constructor path builds a CreditSale request.
        super(TransactionType.CreditSale, amount, list, s, s1, s2, s3, s4, s5, boolean1, tokenrequestparameters, s6, boolean2, s7);
        uciFormat = uciformat;
    }

    public CreditSaleTransactionRequest(Parcel parcel)
    {
        super(parcel);
        // Read at the same point writeToParcel writes it: after the superclass data and before the
        // format name.
        card = parcel.readParcelable(Card.class.getClassLoader());
        // valueOf throws if the string is not a constant name; writeToParcel always writes a name,
        // so a parcel it produced reads back.
        uciFormat = UCIFormat.valueOf(parcel.readString());
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are flattened, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<CreditSaleTransactionRequest> CREATOR = new Parcelable.Creator<CreditSaleTransactionRequest>() {

        @Override
        public CreditSaleTransactionRequest createFromParcel(Parcel parcel)
        {
            return new CreditSaleTransactionRequest(parcel);
        }

        @Override
        public CreditSaleTransactionRequest[] newArray(int i)
        {
            return new CreditSaleTransactionRequest[i];
        }

    }
;

}
