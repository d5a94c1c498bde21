/*
 * Carries a debit balance-inquiry request on BaseTransaction and moves it across an Android
 * Parcel. The only field it adds is a UCIFormat. The constructors fill missing trailing arguments
 * and end in the six-argument one, which fixes the type to TransactionType.DebitBalanceInquiry.
 * The getters return the inherited fields unchanged. writeToParcel and the Parcel constructor must
 * agree on order: superclass data first, then the format name.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import unnamed.BaseTransaction;

public class DebitBalanceInquiryTransactionRequest extends BaseTransaction
{

    public UCIFormat uciFormat;

    public DebitBalanceInquiryTransactionRequest(String s, String s1, String s2)
    {
        // s3 defaults to null; the four-argument constructor then supplies Unknown and a null s4.
        this(s, s1, s2, null);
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
        // The creation time is the inherited utcTimestamp field.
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
    public Boolean getShowNotesAndInvoiceOnReceipt()
    {
        return showNotesAndInvoiceOnReceipt;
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
    public void setCustomData(String s)
    {
        customData = s;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        UCIFormat uciformat = uciFormat;
        // Null is written as Unknown, so valueOf in the Parcel constructor always receives a
        // constant name; a null format comes back as Unknown.
        if(uciformat == null)
            uciformat = UCIFormat.Unknown;
        parcel.writeString(uciformat.name());
    }

    public DebitBalanceInquiryTransactionRequest(String s, String s1, String s2, String s3)
    {
        this(s, s1, s2, s3, UCIFormat.Unknown, null);
    }

    public DebitBalanceInquiryTransactionRequest(String s, String s1, String s2, String s3, UCIFormat uciformat)
    {
        this(s, s1, s2, s3, uciformat, null);
    }

    public DebitBalanceInquiryTransactionRequest(String s, String s1, String s2, String s3, UCIFormat uciformat, String s4)
    {
        // Three of the superclass arguments are fixed to null here, and s3 and s4 follow them in
        // the last two places.
        super(TransactionType.DebitBalanceInquiry, s, s1, s2, null, null, null, s3, s4);
        uciFormat = uciformat;
    }

    public DebitBalanceInquiryTransactionRequest(Parcel parcel)
    {
        super(parcel);
        // Must run after super(parcel) has consumed the fields it wrote, matching the write order.
        uciFormat = UCIFormat.valueOf(parcel.readString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<DebitBalanceInquiryTransactionRequest> CREATOR;

    /**
     * CREATOR is filled in a static initializer; Android reads this field to rebuild instances and
     * arrays from a parcel.
     */
    static 
    {
        CREATOR = new Parcelable.Creator<DebitBalanceInquiryTransactionRequest>() {

            @Override
            public DebitBalanceInquiryTransactionRequest createFromParcel(Parcel parcel)
            {
                return new DebitBalanceInquiryTransactionRequest(parcel);
            }

            @Override
            public DebitBalanceInquiryTransactionRequest[] newArray(int i)
            {
                return new DebitBalanceInquiryTransactionRequest[i];
            }

        }
;
    }
}
