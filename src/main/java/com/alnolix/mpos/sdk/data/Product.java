/*
 * One item of a transaction: a name, price, description, image URL and quantity. It can be passed
 * between Android components through a Parcel. It has no JSON form and no getters; callers read
 * the public final fields.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a transaction: a name, its price in minor units and a quantity.
 */
public class Product implements Parcelable {
    public final String name;
    public final Integer price;
    public final String description;
    public final String imageUrl;
    public final Integer quantity;

    public Product(String name, Integer price, String description, String imageUrl, Integer quantity) {
        this.name = name;
        this.price = price;
        this.description = description;
        this.imageUrl = imageUrl;
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * price and quantity go through writeValue, so a null Integer is written and read back as
     * null. The five values must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeValue(price);
        parcel.writeString(description);
        parcel.writeString(imageUrl);
        parcel.writeValue(quantity);
    }

    public Product(Parcel parcel) {
        name = parcel.readString();
        price = (Integer) parcel.readValue(Integer.class.getClassLoader());
        description = parcel.readString();
        imageUrl = parcel.readString();
        quantity = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel parcel) {
            return new Product(parcel);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
