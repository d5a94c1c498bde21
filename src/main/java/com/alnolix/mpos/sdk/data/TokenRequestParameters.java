/*
 * Carries a token reference number and a fee in cents. It is Parcelable, so it can pass between
 * Android components with a transaction request.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the payment service to store the card as a token along with the transaction.
 */
public class TokenRequestParameters implements Parcelable {
    public final String tokenReferenceNumber;
    public final Integer tokenFeeInCents;

    public TokenRequestParameters(String tokenReferenceNumber, Integer tokenFeeInCents) {
        this.tokenReferenceNumber = tokenReferenceNumber;
        this.tokenFeeInCents = tokenFeeInCents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fee uses writeValue, so a null fee survives the trip; the Parcel constructor reads the
     * reference first, then the fee.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tokenReferenceNumber);
        parcel.writeValue(tokenFeeInCents);
    }

    public TokenRequestParameters(Parcel parcel) {
        tokenReferenceNumber = parcel.readString();
        tokenFeeInCents = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<TokenRequestParameters> CREATOR = new Parcelable.Creator<TokenRequestParameters>() {
        @Override
        public TokenRequestParameters createFromParcel(Parcel parcel) {
            return new TokenRequestParameters(parcel);
        }

        @Override
        public TokenRequestParameters[] newArray(int size) {
            return new TokenRequestParameters[size];
        }
    };
}
