/*
 * Holds hand-entered card details and makes them Parcelable, so they can pass between Android
 * components. NativeHelper also builds one for each secure card entry transaction, with
 * POSEntryMode.Keyed and a null postal code. The Parcel constructor reads the five values in the
 * same order writeToParcel writes them.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.POSEntryMode;

/**
 * Card data entered by hand: number, expiry (MMYY), security code and postal code.
 */
public class Card implements Parcelable {
    public final String pan;
    public final String expirationDate;
    public final String cvv;
    public final String postalCode;
    public final POSEntryMode posEntryMode;

    public Card(String pan, String expirationDate, String cvv, String postalCode, POSEntryMode posEntryMode) {
        this.pan = pan;
        this.expirationDate = expirationDate;
        this.cvv = cvv;
        this.postalCode = postalCode;
        this.posEntryMode = posEntryMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(pan);
        parcel.writeString(expirationDate);
        parcel.writeString(cvv);
        parcel.writeString(postalCode);
        // The enum is written as its name, and a null stays null. The Parcel constructor turns the
        // name back with valueOf, which throws IllegalArgumentException for a name POSEntryMode
        // does not have.
        parcel.writeString(posEntryMode == null ? null : posEntryMode.name());
    }

    public Card(Parcel parcel) {
        pan = parcel.readString();
        expirationDate = parcel.readString();
        cvv = parcel.readString();
        postalCode = parcel.readString();
        String mode = parcel.readString();
        posEntryMode = mode == null ? null : POSEntryMode.valueOf(mode);
    }

    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel parcel) {
            return new Card(parcel);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
