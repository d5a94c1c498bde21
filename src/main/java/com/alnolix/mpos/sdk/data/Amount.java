/*
 * An immutable money value that apps build and pass into transaction requests. It can be turned
 * into a JSON object with seven keys, and it can be written to and rebuilt from an Android Parcel
 * so it can move between components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and the Integer fields use writeValue and readValue on both sides.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount in minor units of its currency: the total and the parts it is made of.
 */
public class Amount implements Parcelable {
    public final String currency;
    public final Integer total;
    public final Integer subtotal;
    public final Integer tax;
    public final Integer discount;
    public final String discountDescription;
    public final Integer tip;

    /**
     * A total with no parts given: the subtotal is the total.
     */
    public Amount(String currency, int total) {
        // Example: new Amount("USD", 1250) gives total 1250, subtotal 1250, tax 0, discount 0, tip
        // 0 and a null discount description.
        this(currency, total, total, 0, 0, null, 0);
    }

    /**
     * The parts are stored as given; nothing here checks that subtotal, tax, discount and tip add
     * up to total.
     */
    public Amount(String currency, int total, int subtotal, int tax, int discount, String discountDescription, int tip) {
        this.currency = currency;
        this.total = total;
        this.subtotal = subtotal;
        this.tax = tax;
        this.discount = discount;
        this.discountDescription = discountDescription;
        this.tip = tip;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getSubtotal() {
        return subtotal;
    }

    public Integer getTip() {
        return tip;
    }

    /**
     * All seven fields are put, including tax, discount and discountDescription, which have no
     * getters. A null discountDescription makes JSONObject.put remove the key instead of storing a
     * null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("currency", currency);
        json.put("total", total);
        json.put("subtotal", subtotal);
        json.put("tax", tax);
        json.put("discount", discount);
        json.put("discountDescription", discountDescription);
        json.put("tip", tip);
        return json;
    }

    /**
     * Leaves out discountDescription, so two amounts that differ only in that description print
     * the same.
     */
    @Override
    public String toString() {
        return "Amount{currency='" + currency + "', total=" + total + ", subtotal=" + subtotal + ", tax=" + tax
                + ", discount=" + discount + ", tip=" + tip + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is currency, total, subtotal, tax, discount, discountDescription, tip. The
     * Parcel constructor reads in that same order, so a change to one of the two must be made to
     * both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(currency);
        parcel.writeValue(total);
        parcel.writeValue(subtotal);
        parcel.writeValue(tax);
        parcel.writeValue(discount);
        parcel.writeString(discountDescription);
        parcel.writeValue(tip);
    }

    /**
     * Each readValue result is cast back to Integer; if this order drifts from writeToParcel, a
     * String landing in an Integer slot throws ClassCastException.
     */
    public Amount(Parcel parcel) {
        currency = parcel.readString();
        total = (Integer) parcel.readValue(Integer.class.getClassLoader());
        subtotal = (Integer) parcel.readValue(Integer.class.getClassLoader());
        tax = (Integer) parcel.readValue(Integer.class.getClassLoader());
        discount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        discountDescription = parcel.readString();
        tip = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild an Amount, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Amount> CREATOR = new Parcelable.Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel parcel) {
            return new Amount(parcel);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
