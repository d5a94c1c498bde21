/*
 * Carries a debit refund request on BaseTransaction and moves it across an Android Parcel. It adds
 * an immutable Amount and a UCIFormat. Each constructor fills its missing trailing arguments and
 * delegates until the ten-argument one passes TransactionType.DebitRefund and the string and
 * Boolean arguments to the superclass. It then stores amount and uciFormat. The parcel layout is
 * superclass data, then the amount, then the format name, and the Parcel constructor reads them
 * back in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;

import unnamed.BaseTransaction;

public class DebitCardRefundTransactionRequest extends BaseTransaction
{

    /**
     * Final, so it is fixed at construction or when read from a parcel; it holds null if a caller
     * passes null.
     */
    public final Amount amount;
    public UCIFormat uciFormat;

    public DebitCardRefundTransactionRequest(Amount amount1, String s, String s1, String s2)
    {
        // s3, s4, boolean1 and s5 default to null here.
        this(amount1, s, s1, s2, null, null, null, null);
    }

    public Amount getAmount()
    {
        return amount;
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
        // Returns the inherited utcTimestamp as the creation time.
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
        // Written after the superclass data; the Parcel constructor reads it at this same point.
        parcel.writeParcelable(amount, i);
        UCIFormat uciformat = uciFormat;
        // Substituting Unknown keeps the later valueOf from failing, so a null format comes back
        // as Unknown.
        if(uciformat == null)
            uciformat = UCIFormat.Unknown;
        parcel.writeString(uciformat.name());
    }

    public DebitCardRefundTransactionRequest(Amount amount1, String s, String s1, String s2, String s3, String s4, 
            Boolean boolean1)
    {
        this(amount1, s, s1, s2, s3, s4, boolean1, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount1, String s, String s1, String s2, String s3, String s4, 
            Boolean boolean1, String s5)
    {
        // UCIFormat.Unknown and a null s6 are the defaults for the shorter paths.
        this(amount1, s, s1, s2, s3, s4, boolean1, s5, UCIFormat.Unknown, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount1, String s, String s1, String s2, String s3, String s4, 
            Boolean boolean1, String s5, UCIFormat uciformat)
    {
        this(amount1, s, s1, s2, s3, s4, boolean1, s5, uciformat, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount1, String s, String s1, String s2, String s3, String s4, 
            Boolean boolean1, String s5, UCIFormat uciformat, String s6)
    {
        // The type is fixed to DebitRefund; amount is kept in this class rather than passed to the
        // superclass.
        super(TransactionType.DebitRefund, s, s1, s2, s3, s4, boolean1, s5, s6);
        amount = amount1;
        uciFormat = uciformat;
    }

    public DebitCardRefundTransactionRequest(Parcel parcel)
    {
        super(parcel);
        amount = parcel.readParcelable(Amount.class.getClassLoader());
        // The format name is the last value written, so it is read last.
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
    public static final Parcelable.Creator<DebitCardRefundTransactionRequest> CREATOR = new Parcelable.Creator<DebitCardRefundTransactionRequest>() {

        @Override
        public DebitCardRefundTransactionRequest createFromParcel(Parcel parcel)
        {
            return new DebitCardRefundTransactionRequest(parcel);
        }

        @Override
        public DebitCardRefundTransactionRequest[] newArray(int i)
        {
            return new DebitCardRefundTransactionRequest[i];
        }

    }
;

}
