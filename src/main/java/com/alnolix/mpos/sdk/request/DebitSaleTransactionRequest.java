/*
 * Carries a debit-sale request on PaymentTransaction and moves it across an Android Parcel. It
 * adds an optional card and a UCIFormat. The getters hand back the inherited amount, products,
 * group id, completion flag and other fields unchanged. Constructors fill missing trailing
 * arguments and delegate to the thirteen-argument one, which fixes the type to
 * TransactionType.DebitSale and boxes the primitive flag for the superclass. The card is set only
 * by setCard or by a parcel, and both parcel methods use the order superclass data, card, format
 * name.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

public class DebitSaleTransactionRequest extends PaymentTransaction
{

    /**
     * No constructor sets this; it stays null until setCard or a parcel supplies it.
     */
    public Card card;
    public UCIFormat uciFormat;

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2)
    {
        // Null is inserted as the third argument, so s, s1 and s2 move to the fourth, fifth and
        // sixth places.
        this(amount, list, null, s, s1, s2);
    }

    @Override
    public Amount getAmount()
    {
        return amount;
    }

    public Card getCard()
    {
        return card;
    }

    @Override
    public String getClerkID()
    {
        return clerkId;
    }

    @Override
    public String getClientTransactionId()
    {
        return clientTransactionId;
    }

    @Override
    public String getCreatedTime()
    {
        return utcTimestamp;
    }

    @Override
    public String getCustomData()
    {
        return customData;
    }

    @Override
    public String getCustomReference()
    {
        return customReference;
    }

    @Override
    public String getGpsLatitude()
    {
        return gpsLatitude;
    }

    @Override
    public String getGpsLongitude()
    {
        return gpsLongitude;
    }

    @Override
    public String getMerchantInvoiceId()
    {
        return merchantInvoiceId;
    }

    @Override
    public String getOrderNumber()
    {
        return orderNumber;
    }

    @Override
    public List getProducts()
    {
        return products;
    }

    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt()
    {
        return showNotesAndInvoiceOnReceipt;
    }

    @Override
    public String getTransactionGroupID()
    {
        return transactionGroupId;
    }

    @Override
    public String getTransactionNotes()
    {
        return transactionNotes;
    }

    @Override
    public TransactionType getType()
    {
        return type;
    }

    public UCIFormat getUCIFormat()
    {
        return uciFormat;
    }

    @Override
    public Boolean isCompleted()
    {
        return completed;
    }

    public void setCard(Card card1)
    {
        card = card1;
    }

    @Override
    public void setCustomData(String s)
    {
        customData = s;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(card, i);
        UCIFormat uciformat = uciFormat;
        // A null format is written as Unknown so that reading back with valueOf does not fail;
        // null therefore returns as Unknown.
        if(uciformat == null)
            uciformat = UCIFormat.Unknown;
        parcel.writeString(uciformat.name());
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3)
    {
        // Passes primitive false for flag, along with null for s4, s5, boolean1 and s6.
        this(amount, list, s, s1, s2, s3, null, null, null, null, false);
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, 
            String s4, String s5, Boolean boolean1)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, null, false);
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, 
            String s4, String s5, Boolean boolean1, String s6)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, s6, false);
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, 
            String s4, String s5, Boolean boolean1, String s6, boolean flag)
    {
        // UCIFormat.Unknown and a null s7 are the defaults added here.
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, s6, flag, UCIFormat.Unknown, null);
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, 
            String s4, String s5, Boolean boolean1, String s6, boolean flag, UCIFormat uciformat)
    {
        this(amount, list, s, s1, s2, s3, s4, s5, boolean1, s6, flag, uciformat, null);
    }

    public DebitSaleTransactionRequest(Amount amount, List<Product> list, String s, String s1, String s2, String s3, 
            String s4, String s5, Boolean boolean1, String s6, boolean flag, UCIFormat uciformat, String s7)
    {
        // flag is primitive, so it is boxed with Boolean.valueOf before the call; the type is
        // fixed to DebitSale on every path.
        super(TransactionType.DebitSale, amount, list, s, s1, s2, s3, s4, s5, boolean1, s6, Boolean.valueOf(flag), s7);
        uciFormat = uciformat;
    }

    public DebitSaleTransactionRequest(Parcel parcel)
    {
        super(parcel);
        // Read right after the superclass data, matching writeToParcel; a card written as null
        // comes back as null.
        card = parcel.readParcelable(Card.class.getClassLoader());
        uciFormat = UCIFormat.valueOf(parcel.readString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<DebitSaleTransactionRequest> CREATOR = new Parcelable.Creator<DebitSaleTransactionRequest>() {

        @Override
        public DebitSaleTransactionRequest createFromParcel(Parcel parcel)
        {
            return new DebitSaleTransactionRequest(parcel);
        }

        @Override
        public DebitSaleTransactionRequest[] newArray(int i)
        {
            return new DebitSaleTransactionRequest[i];
        }

    }
;

}
