/*
 * Builds a credit refund request that adds an Amount and a UCIFormat to
 * TokenizableRefundTransactionRequest, which takes the clerk, references, GPS, receipt flag,
 * custom data, token parameters and notes. The shorter constructors fill the gaps with null, and
 * with UCIFormat.Unknown for the format; the three-argument form also passes a null clerk. All of
 * them end in the eleven-argument constructor, which sets the type to
 * TransactionType.CreditRefund. Parceling writes the amount and then the format name after the
 * superclass fields, and reading must follow that same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

public class CreditCardRefundTransactionRequest extends TokenizableRefundTransactionRequest {
    /**
     * Final, so it is fixed either at construction or when read from a Parcel; this class offers
     * no setter for it.
     */
    public final Amount amount;
    /**
     * Mutable, and null if a caller passes null; writeToParcel writes Unknown in that case.
     */
    public UCIFormat uciFormat;

    public CreditCardRefundTransactionRequest(Amount amount, String clientTransactionId, String customerReference) {
        this(amount, null, clientTransactionId, customerReference);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customerReference) {
        // The five nulls stand for GPS latitude, GPS longitude, the receipt flag, custom data and
        // token parameters. The next constructor then adds UCIFormat.Unknown and null notes.
        this(amount, clerkId, clientTransactionId, customerReference, null , null , null , null , null);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt) {
        // Only custom data and token parameters default to null here.
        this(amount, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, null, null);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String customData) {
        this(amount, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, customData, null);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String customData, TokenRequestParameters tokenRequestParameters) {
        this(amount, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, customData, tokenRequestParameters, UCIFormat.Unknown, null);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String customData, TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat) {
        this(amount, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, customData, tokenRequestParameters, uciFormat, null);
    }

    public CreditCardRefundTransactionRequest(Amount amount, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String customData, TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat, String transactionNotes) {
        super(TransactionType.CreditRefund, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, customData, tokenRequestParameters, transactionNotes);
        this.amount = amount;
        this.uciFormat = uciFormat;
    }


    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    public Amount getAmount() {
        return amount;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreditCardRefundTransactionRequest> CREATOR = new Parcelable.Creator<CreditCardRefundTransactionRequest>() {
        @Override
        public CreditCardRefundTransactionRequest createFromParcel(Parcel source) {
            return new CreditCardRefundTransactionRequest(source);
        }

        @Override
        public CreditCardRefundTransactionRequest[] newArray(int size) {
            return new CreditCardRefundTransactionRequest[size];
        }
    };

    public CreditCardRefundTransactionRequest(Parcel in) {
        super(in);
        // Read straight after the superclass fields, matching writeToParcel. The Amount class
        // loader is passed so that the Parcel can create the Amount instance.
        amount = in.readParcelable(Amount.class.getClassLoader());
        // Enum valueOf throws on a null or unknown name. The write side always stores a real
        // constant name, so a round trip through this class is safe from that failure.
        uciFormat = UCIFormat.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields and before the format, which is exactly the order
        // the Parcel constructor reads them back.
        dest.writeParcelable(amount, flags);
        // Maps null to Unknown; for example, a request built with a null format is read back with
        // UCIFormat.Unknown.
        final UCIFormat safeUciFormat = uciFormat != null ? uciFormat : UCIFormat.Unknown;
        dest.writeString(safeUciFormat.name());
    }
}
