/*
 * Carries the outcome of a token request: a response code from the nested enum plus identifier,
 * source, source data and a fee in cents. Values are fixed at construction. The object can be
 * turned into a JSONObject, or written to and rebuilt from an Android Parcel. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseParameters implements Parcelable {

    public enum TokenResponseCode {
        Approved,
        Declined,
        Error,
        CommunicationError,
        Unknown
    }

    public final String tokenIdentifier;
    public final String tokenSource;
    public final String tokenSourceData;
    public final TokenResponseCode tokenResponseCode;
    /**
     * The fee is a boxed Integer, so it can be null when no fee is present.
     */
    public final Integer tokenFeeInCents;

    public TokenResponseParameters(TokenResponseCode tokenResponseCode, String tokenIdentifier, String tokenSource,
                                   String tokenSourceData, Integer tokenFeeInCents) {
        this.tokenResponseCode = tokenResponseCode;
        this.tokenIdentifier = tokenIdentifier;
        this.tokenSource = tokenSource;
        this.tokenSourceData = tokenSourceData;
        this.tokenFeeInCents = tokenFeeInCents;
    }

    public Integer getTokenFeeInCents() {
        return tokenFeeInCents;
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    public TokenResponseCode getTokenResponseCode() {
        return tokenResponseCode;
    }

    public String getTokenSource() {
        return tokenSource;
    }

    public String getTokenSourceData() {
        return tokenSourceData;
    }

    /**
     * tokenResponseCode must not be null, or toString() here throws NullPointerException. A null
     * in any other field goes through JSONObject.put(name, null), which removes the key, so that
     * key is missing from the output rather than holding a JSON null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("tokenIdentifier", getTokenIdentifier());
        json.put("tokenSource", getTokenSource());
        json.put("tokenSourceData", getTokenSourceData());
        // The enum does not override toString, so this stores the constant's name, for example
        // "Approved", the same text that writeToParcel writes.
        json.put("tokenResponseCode", getTokenResponseCode().toString());
        json.put("tokenFeeInCents", getTokenFeeInCents());

        return json;
    }

    @Override
    public String toString() {
        return "TokenResponseParameters{" +
                "\n tokenIdentifier='" + tokenIdentifier + '\'' +
                "\n tokenSource='" + tokenSource + '\'' +
                "\n tokenSourceData='" + tokenSourceData + '\'' +
                "\n tokenResponseCode=" + tokenResponseCode + '\'' +
                "\n tokenFeeInCents='" + tokenFeeInCents + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (identifier, source, source data, fee, code) must match the reads in
     * TokenResponseParameters(Parcel). If one is reordered without the other, the fields are read
     * into the wrong places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tokenIdentifier);
        parcel.writeString(tokenSource);
        parcel.writeString(tokenSourceData);
        // writeValue is used for the fee instead of writeInt so that a null Integer can be written
        // and read back.
        parcel.writeValue(tokenFeeInCents);
        // Calls name() on tokenResponseCode, so a null code throws NullPointerException here.
        parcel.writeString(tokenResponseCode.name());
    }

    public TokenResponseParameters(Parcel parcel) {
        tokenIdentifier = parcel.readString();
        tokenSource = parcel.readString();
        tokenSourceData = parcel.readString();
        tokenFeeInCents = (Integer)parcel.readValue(Integer.class.getClassLoader());
        // valueOf needs the exact constant name; a null or unknown string throws an exception
        // instead of falling back to Unknown.
        tokenResponseCode = TokenResponseCode.valueOf(parcel.readString());
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; createFromParcel passes
     * the Parcel to the constructor above.
     */
    public static final Parcelable.Creator<TokenResponseParameters> CREATOR = new Parcelable.Creator() {

        @Override
        public TokenResponseParameters createFromParcel(Parcel parcel) {
            return new TokenResponseParameters(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new TokenResponseParameters[size];
        }
    };
}
