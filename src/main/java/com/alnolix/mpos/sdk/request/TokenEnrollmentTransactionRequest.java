/*
 * Builds a request that enrolls a card for a token, holding token request parameters and a UCI
 * format on top of BaseTransaction. Three constructors chain to one that passes
 * TransactionType.TokenEnrollment and the caller's IDs to the base class. The getters return the
 * base class's protected fields directly. Parcelling writes base fields, then the parameters as a
 * nested Parcelable, then the format name, and the Parcel constructor reads them in that order.
 * The two store-and-forward enrollment classes reuse all of this without change.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import unnamed.BaseTransaction;

public class TokenEnrollmentTransactionRequest extends BaseTransaction {

    /**
     * Public and mutable. It is stored as given and parcelled as a nested Parcelable after the
     * base fields.
     */
    public TokenRequestParameters tokenRequestParameters;

    /**
     * Unknown when the four-argument constructor is used. A null assigned later is written to the
     * parcel as Unknown.
     */
    public UCIFormat uciFormat;

    public TokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                             @Nullable String clerkID,
                                             @Nullable String clientTransactionId,
                                             @Nullable String orderNumber) {

        // The format defaults to Unknown and the group ID to null.
        this(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, UCIFormat.Unknown, null);

    }

    public TokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                             @Nullable String clerkID,
                                             @Nullable String clientTransactionId,
                                             @Nullable String orderNumber, @NonNull UCIFormat uciFormat) {

        // The group ID stays null.
        this(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, uciFormat, null);

    }

    public TokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters, @Nullable String clerkID,
                                             @Nullable String clientTransactionId, @Nullable String orderNumber, @NonNull UCIFormat uciFormat,
                                             @Nullable String transactionGroupID) {

        // The type is always TokenEnrollment. orderNumber and transactionGroupID go in the fourth
        // and last positions, with the four arguments between them null.
        super(TransactionType.TokenEnrollment, clerkID, clientTransactionId, orderNumber, null, null, null, null, transactionGroupID);

        this.tokenRequestParameters = tokenRequestParameters;
        this.uciFormat = uciFormat;

    }

    @Nullable
    @Override
    public String getClerkID() {
        return clerkId;
    }

    @Nullable
    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    @Nullable
    @Override
    public String getCreatedTime() {
        // Returns utcTimestamp, which this class never assigns.
        return utcTimestamp;
    }

    @Override
    @NonNull
    public TransactionType getType() {
        return type;
    }

    @Nullable
    @Override
    public String getCustomData() {
        return customData;
    }

    @Nullable
    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    @Nullable
    @Override
    public String getCustomReference() {
        return customReference;
    }

    @Nullable
    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    @Nullable
    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }

    @Nullable
    @Override
    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @Nullable
    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    @Nullable
    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    @NonNull
    public TokenRequestParameters getTokenRequestParameters() {

        return tokenRequestParameters;

    }

    @NonNull
    public UCIFormat getUCIFormat() {
        // Returns the field as stored; null is replaced by Unknown only when writing to a parcel.
        return this.uciFormat;
    }


    // region Parcelable implementation

    public TokenEnrollmentTransactionRequest(Parcel in) {

        super(in);
        // readParcelable needs a class loader that can find TokenRequestParameters, and it returns
        // null if null was written.
        this.tokenRequestParameters = in.readParcelable(TokenRequestParameters.class.getClassLoader());
        // Safe to parse because writeToParcel always writes a constant name, never null.
        this.uciFormat = UCIFormat.valueOf(in.readString());

    }

    public static final Parcelable.Creator<TokenEnrollmentTransactionRequest> CREATOR = new Parcelable.Creator<TokenEnrollmentTransactionRequest>() {

        @Override
        public TokenEnrollmentTransactionRequest createFromParcel(Parcel in) {

            return new TokenEnrollmentTransactionRequest(in);

        }

        @Override
        public TokenEnrollmentTransactionRequest[] newArray(int size) {

            return new TokenEnrollmentTransactionRequest[size];

        }
    };

    @Override
    public int describeContents() {

        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // writeParcelable also records the class name so the reader can find its CREATOR. A null
        // value is written as a null marker.
        dest.writeParcelable(this.tokenRequestParameters, flags);
        // Null becomes Unknown's name, so the format reads back as Unknown after a round trip.
        dest.writeString((this.uciFormat == null ? UCIFormat.Unknown.name() : this.uciFormat.name()));

    }

    //endregion
}
