/*
 * Six string values from a chip transaction, kept for receipts and exposed through getters, a JSON
 * form and a Parcel form. All fields are final, and nothing here checks their format or length.
 * Parcel writing and reading both follow the constructor's parameter order, mid through arc.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMV values for the receipt: merchant and terminal ids, verification results, cryptogram and
 * authorisation response code.
 */
public class EmvOfflineData implements Parcelable {
    public final String mid;
    public final String tid;
    public final String tvr;
    public final String tsi;
    public final String appCryptogram;
    public final String arc;

    public EmvOfflineData(String mid, String tid, String tvr, String tsi, String appCryptogram, String arc) {
        this.mid = mid;
        this.tid = tid;
        this.tvr = tvr;
        this.tsi = tsi;
        this.appCryptogram = appCryptogram;
        this.arc = arc;
    }

    public String getMid() {
        return mid;
    }

    public String getTid() {
        return tid;
    }

    public String getTvr() {
        return tvr;
    }

    public String getTsi() {
        return tsi;
    }

    public String getAppCryptogram() {
        return appCryptogram;
    }

    public String getArc() {
        return arc;
    }

    /**
     * Keys match the field names; any null field is left out of the object, because put with a
     * null value removes the key.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("mid", mid).put("tid", tid).put("tvr", tvr).put("tsi", tsi)
                .put("appCryptogram", appCryptogram).put("arc", arc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the constructor's parameter order, which the Parcel constructor below
     * depends on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mid);
        parcel.writeString(tid);
        parcel.writeString(tvr);
        parcel.writeString(tsi);
        parcel.writeString(appCryptogram);
        parcel.writeString(arc);
    }

    /**
     * Java evaluates arguments left to right, so the six readString calls fill mid, tid, tvr, tsi,
     * appCryptogram and arc in the order writeToParcel wrote them.
     */
    public EmvOfflineData(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
    }

    public static final Parcelable.Creator<EmvOfflineData> CREATOR = new Parcelable.Creator<EmvOfflineData>() {
        @Override
        public EmvOfflineData createFromParcel(Parcel parcel) {
            return new EmvOfflineData(parcel);
        }

        @Override
        public EmvOfflineData[] newArray(int size) {
            return new EmvOfflineData[size];
        }
    };
}
