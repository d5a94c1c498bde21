/*
 * Holds one transaction record as immutable data: every field is public and final, and each is set
 * once by the constructor from its matching argument. The constructor is the only place values
 * enter, so any new field has to be added to the field list, the constructor and toString
 * together. Most values are strings, boxed numbers or booleans, or enum and value types from this
 * package, and no argument is checked or changed on the way in. The accessors return the stored
 * references. toString prints all of them for logging.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import java.util.List;

public class StoredTransactionSummary {

    /**
     * Callers can read this public final field directly or through getClientTransactionId(); both
     * give the same reference, and it is null if null was passed in.
     */
    public final String clientTransactionId;
    public final String clerkId;
    public final TransactionType transactionType;
    /**
     * The coordinates are kept as the strings that were given, not parsed to numbers, so a bad
     * value gets through unchecked.
     */
    public final String gpsLongitude;
    public final String gpsLatitude;
    public final String customData;
    public final String transactionNotes;
    public final String merchantInvoiceId;
    /**
     * This is a boxed Boolean, so it has three states: true, false and null when no value was
     * supplied.
     */
    public final Boolean showNotesAndInvoiceOnReceipt;
    /**
     * The constructor keeps the caller's list reference without copying it, so later changes made
     * through that list show up in getProducts() even though the field is final.
     */
    public final List<Product> products;
    public final String transactionGroupId;
    public final Amount amount;
    public final String customReference;
    public final POSEntryMode posEntryMode;

    /**
     * Date, time and timezone are three separate strings with no combining or validation here; a
     * reader has to join them to get an instant.
     */
    public final String transactionDate;
    public final String transactionTime;
    public final String transactionTimezone;
    public final String originalClientTransactionId;
    public final String signatureImage;
    public final CardholderInfo cardholderInfo;
    public final String responseCode;
    /**
     * This is a boxed Integer, so it can be null; unboxing it to int when it is null throws
     * NullPointerException.
     */
    public final Integer retryCount;
    public final Boolean completed;
    public final UCIFormat uciFormat;
    /**
     * The field name differs from its constructor argument (lastStoredEmailAddressForReceipt) and
     * from its accessor lastStoredEmailAddressForReceipt(); the three refer to the same value.
     */
    public final String storedEmailAddressForReceipt;
    /**
     * The constructor fills this field from the argument hasStoredVoid, and the accessor
     * hasStoredVoid() reads it back.
     */
    public final Boolean storedVoid;

    public final String orderNumber;

    /**
     * Arguments are positional and many of them are adjacent Strings, so swapping two of them, for
     * example gpsLongitude and gpsLatitude, still compiles and stores the values in the wrong
     * fields without any error.
     */
    public StoredTransactionSummary(String clientTransactionId, String clerkId, TransactionType transactionType,
                                    String gpsLongitude, String gpsLatitude, String customData, String transactionNotes,
                                    String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, List<Product> products,
                                    String transactionGroupId, Amount amount, String customReference, POSEntryMode posEntryMode,
                                    String transactionDate, String transactionTime, String transactionTimezone,
                                    String originalClientTransactionId, String signatureImage, CardholderInfo cardholderInfo,
                                    String responseCode, Integer retryCount, Boolean completed, UCIFormat uciFormat,
                                    String lastStoredEmailAddressForReceipt, Boolean hasStoredVoid, String orderNumber) {
        this.clientTransactionId = clientTransactionId;
        this.clerkId = clerkId;
        this.transactionType = transactionType;
        this.gpsLongitude = gpsLongitude;
        this.gpsLatitude = gpsLatitude;
        this.customData = customData;
        this.transactionNotes = transactionNotes;
        this.merchantInvoiceId = merchantInvoiceId;
        this.showNotesAndInvoiceOnReceipt = showNotesAndInvoiceOnReceipt;
        this.products = products;
        this.transactionGroupId = transactionGroupId;
        this.amount = amount;
        this.customReference = customReference;
        this.posEntryMode = posEntryMode;
        this.transactionDate = transactionDate;
        this.transactionTime = transactionTime;
        this.transactionTimezone = transactionTimezone;
        this.originalClientTransactionId = originalClientTransactionId;
        this.signatureImage = signatureImage;
        this.cardholderInfo = cardholderInfo;
        this.responseCode = responseCode;
        this.retryCount = retryCount;
        this.completed = completed;
        this.uciFormat = uciFormat;
        // The renames happen here: lastStoredEmailAddressForReceipt goes into
        // storedEmailAddressForReceipt, and hasStoredVoid goes into storedVoid on the next line.
        this.storedEmailAddressForReceipt = lastStoredEmailAddressForReceipt;
        this.storedVoid = hasStoredVoid;
        this.orderNumber = orderNumber;
    }

    // **************** All getters ****************************************************
    public Amount getAmount() {
        return amount;
    }

    public CardholderInfo getCardholderInfo() {
        return cardholderInfo;
    }

    public String getClerkId() {
        return clerkId;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getCustomData() {
        return customData;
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

    public String getOriginalClientTransactionId() {
        return originalClientTransactionId;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * The method ends in "ID" while the field is transactionGroupId; callers must use this exact
     * spelling.
     */
    public String getTransactionGroupID() {
        return transactionGroupId;
    }

    public String getTransactionNotes() {
        return transactionNotes;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getTransactionTimezone() {
        return transactionTimezone;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public UCIFormat getUCIFormat() {
        return uciFormat;
    }


    /**
     * This returns the boxed value, which may be null, so code such as if
     * (summary.hasStoredVoid()) throws NullPointerException when no value was set.
     */
    public Boolean hasStoredVoid() {
        return storedVoid;
    }

    /**
     * This returns the boxed value, which may be null, so unboxing it in a condition needs a null
     * check first.
     */
    public Boolean isCompleted() {
        return completed;
    }

    /**
     * This accessor has no "get" prefix, so tools that look for getters by name will not find it.
     */
    public String lastStoredEmailAddressForReceipt() {
        return storedEmailAddressForReceipt;
    }

    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation. Some labels differ from
        // the field names: transactionGroupID, isCompleted, lastStoredEmailAddressForReceipt and
        // hasStoredVoid. Anything that parses this output must match those labels.
        return "StoredTransactionSummary{" +
                "clientTransactionId=" + clientTransactionId +
                ", clerkId=" + clerkId +
                ", transactionType=" + transactionType +
                ", gpsLongitude='" + gpsLongitude + '\'' +
                ", gpsLatitude='" + gpsLatitude + '\'' +
                ", customData='" + customData + '\'' +
                ", transactionNotes='" + transactionNotes + '\'' +
                ", merchantInvoiceId='" + merchantInvoiceId + '\'' +
                ", showNotesAndInvoiceOnReceipt='" + showNotesAndInvoiceOnReceipt + '\'' +
                ", products='" + products + '\'' +
                ", transactionGroupID='" + transactionGroupId + '\'' +
                ", amount='" + amount + '\'' +
                ", customReference='" + customReference + '\'' +
                ", posEntryMode='" + posEntryMode + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", transactionTime='" + transactionTime + '\'' +
                ", transactionTimezone='" + transactionTimezone + '\'' +
                ", originalClientTransactionId='" + originalClientTransactionId + '\'' +
                ", signatureImage='" + signatureImage + '\'' +
                ", cardholderInfo='" + cardholderInfo + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", retryCount='" + retryCount + '\'' +
                ", isCompleted='" + completed + '\'' +
                ", uciFormat='" + uciFormat + '\'' +
                ", lastStoredEmailAddressForReceipt='" + storedEmailAddressForReceipt + '\'' +
                ", hasStoredVoid='" + storedVoid + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }
}
