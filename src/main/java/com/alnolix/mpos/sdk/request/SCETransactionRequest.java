/*
 * Describes a sale of one amount for the secure card entry page, and lets Android pass it between
 * components as a Parcelable. The amount is the only state kept. The parcel constructor reads it
 * back in the same way writeToParcel stores it, and CREATOR is the hook Android uses to rebuild
 * the object.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * A sale whose card is entered on the secure card entry page.
 */
public class SCETransactionRequest implements Parcelable {
    public final Amount amount;

    public SCETransactionRequest(Amount amount) {
        this.amount = amount;
    }

    public Amount getAmount() {
        return amount;
    }

    /**
     * The type is fixed to Sale rather than stored, so it is never written to or read from the
     * parcel.
     */
    public TransactionType getType() {
        return TransactionType.Sale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the amount is written, so the parcel constructor must read exactly one Parcelable
        // back.
        dest.writeParcelable(amount, flags);
    }

    public SCETransactionRequest(Parcel in) {
        // Amount's class loader is needed to rebuild the nested Parcelable.
        amount = in.readParcelable(Amount.class.getClassLoader());
    }

    public static final Creator<SCETransactionRequest> CREATOR = new Creator<SCETransactionRequest>() {
        @Override
        public SCETransactionRequest createFromParcel(Parcel source) {
            return new SCETransactionRequest(source);
        }

        @Override
        public SCETransactionRequest[] newArray(int size) {
            return new SCETransactionRequest[size];
        }
    };
}
