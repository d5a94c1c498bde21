/*
 * Carries a token enrollment request, fixed to TransactionType.TokenEnrollment and built on
 * BaseTransaction. It holds a Card, TokenRequestParameters and a UCIFormat, and takes no amount.
 * The two shorter constructors delegate to the 7-argument one, which passes clerk, client
 * transaction id, custom reference and transaction notes to the superclass. Parceling writes base
 * state, card, token parameters and format in the order the Parcel constructor reads them.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import unnamed.BaseTransaction;

public class KeyedTokenEnrollmentTransactionRequest extends BaseTransaction {

    // Fields
    public Card card;
    public TokenRequestParameters tokenRequestParameters;
    public UCIFormat uciFormat;

    // Constructor
    public KeyedTokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, Card card, String clerkID, String clientTransactionId, String customReference) {
        // Defaults uciFormat to Unknown and transactionNotes to null.
        this(tokenRequestParameters, card, clerkID, clientTransactionId, customReference, UCIFormat.Unknown, null);
    }

    public KeyedTokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, Card card, String clerkID, String clientTransactionId, String customReference, UCIFormat uciFormat){
        // Passes uciFormat through unchanged, so it can be null. writeToParcel later turns a null
        // format into Unknown.
        this(tokenRequestParameters, card, clerkID, clientTransactionId, customReference, uciFormat, null);
    }

    public KeyedTokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, Card card, String clerkID, String clientTransactionId, String customReference, UCIFormat uciFormat, String transactionNotes){
        // The four nulls between customReference and transactionNotes are passed for every
        // instance; no constructor lets callers set those base values.
        super(TransactionType.TokenEnrollment,  clerkID,  clientTransactionId,  customReference, null, null,null,null, transactionNotes);
        this.card = card;
        this.tokenRequestParameters = tokenRequestParameters;
        this.uciFormat = uciFormat;
    }

    // Getters
    public Card getCard() {
        return card;
    }

    public TokenRequestParameters getTokenRequestParameters() {
        return tokenRequestParameters;
    }

    public UCIFormat getUCIFormat() {
        return uciFormat;
    }
    @Override
    public String getClerkID() {
        return clerkId;
    }
    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }
    @Override
    public String getCreatedTime() {
        // The created time comes from the inherited utcTimestamp.
        return utcTimestamp;
    }
    @Override
    public String getCustomData() {
        return customData;
    }
    @Override
    public String getCustomReference() {
        return customReference;
    }
    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }
    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }
    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }
    @Override
    public String getOrderNumber() {
        return orderNumber;
    }
    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }
    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }
    @Override
    public TransactionType getType() {
        return type;
    }

    // Setters
    @Override
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public static final Parcelable.Creator<KeyedTokenEnrollmentTransactionRequest> CREATOR = new Parcelable.Creator<KeyedTokenEnrollmentTransactionRequest>() {
        public KeyedTokenEnrollmentTransactionRequest createFromParcel(Parcel source) {
            return new KeyedTokenEnrollmentTransactionRequest(source);
        }

        public KeyedTokenEnrollmentTransactionRequest[] newArray(int size) {
            return new KeyedTokenEnrollmentTransactionRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first, so super(parcel) reads it back before card, token parameters and
        // format.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.card,flags);
        dest.writeParcelable(this.tokenRequestParameters,flags);
        // A null format becomes Unknown's name. For example, a request built with uciFormat null
        // is rebuilt with UCIFormat.Unknown.
        dest.writeString((uciFormat == null ? UCIFormat.Unknown.name() : uciFormat.name()));
    }

    public KeyedTokenEnrollmentTransactionRequest(Parcel parcel) {
        super(parcel);

        this.card = parcel.readParcelable(Card.class.getClassLoader());
        this.tokenRequestParameters = parcel.readParcelable(TokenRequestParameters.class.getClassLoader());
        // valueOf throws for a string that is not a constant name. It depends on the two
        // parcelable reads before it consuming exactly what was written.
        this.uciFormat = UCIFormat.valueOf(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
