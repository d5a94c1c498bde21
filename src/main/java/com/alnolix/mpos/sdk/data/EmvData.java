/*
 * Pairs the chosen application's identifier and label with its EmvOfflineData. Its JSON and Parcel
 * forms nest the offline data's own toJSON and Parcel forms.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMV data of a chip transaction: the application used and its receipt values.
 */
public class EmvData implements Parcelable {
    public final String appIdentifier;
    public final String appLabel;
    public final EmvOfflineData emvOfflineData;

    public EmvData(String appIdentifier, String appLabel, EmvOfflineData emvOfflineData) {
        this.appIdentifier = appIdentifier;
        this.appLabel = appLabel;
        this.emvOfflineData = emvOfflineData;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public EmvOfflineData getEmvOfflineData() {
        return emvOfflineData;
    }

    /**
     * A null emvOfflineData leaves out the emvOfflineData key, since JSONObject.put with a null
     * value removes the key; a null appLabel likewise drops appLabel.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("appIdentifier", appIdentifier).put("appLabel", appLabel)
                .put("emvOfflineData", emvOfflineData != null ? emvOfflineData.toJSON() : null);
    }

    /**
     * Leaves out the offline data, so receipt values never appear in this string.
     */
    @Override
    public String toString() {
        return "EmvData{appIdentifier='" + appIdentifier + "', appLabel='" + appLabel + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(appIdentifier);
        parcel.writeString(appLabel);
        // writeParcelable records the nested object's class name so readParcelable can find its
        // CREATOR. A null offline data is written as a null marker and read back as null.
        parcel.writeParcelable(emvOfflineData, flags);
    }

    public EmvData(Parcel parcel) {
        appIdentifier = parcel.readString();
        appLabel = parcel.readString();
        // Resolves the nested CREATOR with EmvOfflineData's class loader; the reads follow the
        // write order of identifier, label, then offline data.
        emvOfflineData = parcel.readParcelable(EmvOfflineData.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmvData> CREATOR = new Parcelable.Creator<EmvData>() {
        @Override
        public EmvData createFromParcel(Parcel parcel) {
            return new EmvData(parcel);
        }

        @Override
        public EmvData[] newArray(int size) {
            return new EmvData[size];
        }
    };
}
