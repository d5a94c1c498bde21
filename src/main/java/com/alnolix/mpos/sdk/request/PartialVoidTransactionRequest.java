/*
 * Extends the void request with an Amount for a partial void. The amount is stored after the
 * superclass has taken the service id, clerk, client transaction id, custom reference, GPS values
 * and merchant invoice id. Parceling writes the base state first and the amount last, and reads
 * them back in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.data.Amount;

public class PartialVoidTransactionRequest extends VoidTransactionRequest {

    // Fields
    public final Amount amount;

    // Constructor
    public PartialVoidTransactionRequest(Amount amount, String serviceId, String clerkId, String clientTransactionId, String customReference) {
        // Delegates to the 8-argument constructor with no GPS values and no merchant invoice id.
        this(amount, serviceId, clerkId, clientTransactionId, customReference, null, null, null);
    }

    public PartialVoidTransactionRequest(Amount amount, String serviceId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude) {
        // Passes only gpsLatitude, with null longitude and invoice id. Each overload calls super
        // itself, so the final amount must be assigned in every one.
        super(serviceId, clerkId, clientTransactionId, customReference, gpsLatitude, null, null);
        this.amount = amount;
    }

    public PartialVoidTransactionRequest(Amount amount, String serviceId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude) {
        super(serviceId, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, null);
        this.amount = amount;
    }

    public PartialVoidTransactionRequest(Amount amount, String serviceId, String clerkId, String clientTransactionId, String customReference, String gpsLatitude, String gpsLongitude, String merchantInvoiceId) {
        super(serviceId, clerkId, clientTransactionId, customReference, gpsLatitude, gpsLongitude, merchantInvoiceId);
        this.amount = amount;
    }

    // Getters
    public Amount getAmount() {
        return amount;
    }

    public static final Parcelable.Creator<PartialVoidTransactionRequest> CREATOR = new Parcelable.Creator<PartialVoidTransactionRequest>() {
        public PartialVoidTransactionRequest createFromParcel(Parcel source) {
            return new PartialVoidTransactionRequest(source);
        }

        public PartialVoidTransactionRequest[] newArray(int size) {
            return new PartialVoidTransactionRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The amount is written after the base state, so the Parcel constructor reads it only
        // after super(parcel) has consumed the base values.
        dest.writeParcelable(this.amount,flags);
    }

    public PartialVoidTransactionRequest(Parcel parcel) {
        super(parcel);
        this.amount = parcel.readParcelable(Amount.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
