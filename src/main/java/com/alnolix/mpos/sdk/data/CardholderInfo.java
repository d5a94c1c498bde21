/*
 * A plain holder of cardholder name and email, passed to NativeHelper.updateStoredTransaction; it
 * is neither Parcelable nor JSON-convertible.
 */
package com.alnolix.mpos.sdk.data;

/**
 * Cardholder details attached to a stored transaction.
 */
public class CardholderInfo {
    public final String firstName;
    public final String lastName;
    public final String email;

    public CardholderInfo(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
