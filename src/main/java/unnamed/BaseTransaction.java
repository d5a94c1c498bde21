/*
 * Carries the fields shared by payment SDK requests and moves them across Android parcels. Every
 * constructor ends in the ten-argument one, which stamps the creation time in UTC; the two shorter
 * ones fill the missing values with null or false first. writeToParcel and the Parcel constructor
 * mirror each other field by field. The Parcel constructor takes the stored timestamp instead of
 * making a new one, so a parcelled request keeps its original creation time.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields every payment SDK request carries. utcTimestamp is the time the request was built.
 * writeToParcel and the Parcel constructor must keep the same order.
 */
public abstract class BaseTransaction implements Parcelable {
    public final TransactionType type;
    public final String clerkId;
    public final String clientTransactionId;
    public final String customReference;
    public final String merchantInvoiceId;
    /**
     * customData, orderNumber and saleReferenceId are the only mutable fields; no constructor
     * except the Parcel one sets orderNumber, so it stays null until assigned.
     */
    public String customData;
    public final Boolean showNotesAndInvoiceOnReceipt;
    public final String gpsLatitude;
    public final String gpsLongitude;
    public final String transactionNotes;
    public final String utcTimestamp;
    public String orderNumber;
    public String saleReferenceId;

    public BaseTransaction(TransactionType type, String clerkId, String clientTransactionId, String customReference,
                           String merchantInvoiceId, String customData, Boolean showNotesAndInvoiceOnReceipt,
                           String gpsLatitude, String transactionNotes) {
        // gpsLongitude is passed as null, so this form records only a latitude.
        this(type, clerkId, clientTransactionId, customReference, merchantInvoiceId, customData, showNotesAndInvoiceOnReceipt,
                gpsLatitude, null, transactionNotes);
    }

    /**
     * For a transaction on an earlier sale, named by saleReferenceId.
     */
    public BaseTransaction(TransactionType type, String saleReferenceId, String clientTransactionId, String clerkId,
                           String customReference, String merchantInvoiceId, String customData, String transactionNotes) {
        // The argument order differs from the other constructors: saleReferenceId comes second and
        // clerkId fourth. Receipt notes are turned off and no GPS is recorded.
        this(type, clerkId, clientTransactionId, customReference, merchantInvoiceId, customData, false, null, null,
                transactionNotes);
        // Assigned after chaining because the ten-argument constructor has no parameter for it.
        this.saleReferenceId = saleReferenceId;
    }

    public BaseTransaction(TransactionType type, String clerkId, String clientTransactionId, String customReference,
                           String merchantInvoiceId, String customData, Boolean showNotesAndInvoiceOnReceipt,
                           String gpsLatitude, String gpsLongitude, String transactionNotes) {
        this.type = type;
        this.clerkId = clerkId;
        this.clientTransactionId = clientTransactionId;
        this.customReference = customReference;
        this.merchantInvoiceId = merchantInvoiceId;
        this.customData = customData;
        this.showNotesAndInvoiceOnReceipt = showNotesAndInvoiceOnReceipt;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.transactionNotes = transactionNotes;
        // 'Z' is a literal letter, so the output is only correct with the UTC zone set below;
        // 14:30:05 UTC ends in T14:30:05Z. A new formatter per instance avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.utcTimestamp = format.format(new Date());
    }

    public TransactionType getType() {
        return type;
    }

    public String getClerkID() {
        return clerkId;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getCreatedTime() {
        return utcTimestamp;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomReference() {
        return customReference;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getTransactionNotes() {
        return transactionNotes;
    }

    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    /**
     * Returns saleReferenceId, which is null unless the earlier-sale constructor or a parcel set
     * it.
     */
    public String getOriginalSaleTransactionId() {
        return saleReferenceId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The enum is written by name, so type must be non-null here, and reading it back with
        // valueOf needs a constant of the same name to exist.
        out.writeString(type.name());
        out.writeString(clerkId);
        out.writeString(clientTransactionId);
        out.writeString(customReference);
        out.writeString(merchantInvoiceId);
        out.writeString(customData);
        // writeValue keeps a null Boolean as null, which a plain int or byte would not.
        out.writeValue(showNotesAndInvoiceOnReceipt);
        out.writeString(gpsLatitude);
        out.writeString(gpsLongitude);
        out.writeString(transactionNotes);
        out.writeString(utcTimestamp);
        out.writeString(orderNumber);
        out.writeString(saleReferenceId);
    }

    public BaseTransaction(Parcel in) {
        type = TransactionType.valueOf(in.readString());
        clerkId = in.readString();
        clientTransactionId = in.readString();
        customReference = in.readString();
        merchantInvoiceId = in.readString();
        customData = in.readString();
        showNotesAndInvoiceOnReceipt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        gpsLatitude = in.readString();
        gpsLongitude = in.readString();
        transactionNotes = in.readString();
        utcTimestamp = in.readString();
        orderNumber = in.readString();
        saleReferenceId = in.readString();
    }
}
