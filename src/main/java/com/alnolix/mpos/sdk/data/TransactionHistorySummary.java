/*
 * Holds a shorter, immutable record of one transaction history entry. It has the same status
 * enums, identifiers, amounts and timestamp pairs as the detail type in this package, but no
 * products, cardholder, EMV or card presentment data, and it adds a POSEntrySource. The
 * constructor copies each positional argument into a public final field without checks. The
 * getters return those references, and toString prints them on one line.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.POSEntrySource;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionStatus;
import com.alnolix.mpos.sdk.constants.TransactionType;

public class TransactionHistorySummary {
    public final TransactionType transactionType;
    public final POSEntryMode posEntryMode;
    public final TransactionResponseCode transactionResponseCode;
    public final TransactionStatus transactionStatus;
    /**
     * Enum fields are stored as given and can be null when the caller passes null.
     */
    public final CardType cardType;

    public final Amount amount;
    /**
     * approvedAmount is a boxed Integer next to the Amount object; it may be null, and nothing
     * here checks it against amount.
     */
    public final Integer approvedAmount;
    public final String clerkId;

    public final String invoiceId;
    public final String merchantInvoiceId;

    public final String transactionId;
    public final String clientTransactionId;
    public final String originalTransactionId;

    public final String clerkDisplay;
    /**
     * The card number is kept as supplied, and toString prints it as it is.
     */
    public final String redactedCardNumber;
    public final String transactionNote;
    /**
     * Each timestamp string has a matching timezone string, and both are stored unparsed, so
     * ordering entries by time is left to the caller.
     */
    public final String processorTimestamp;
    public final String processorTimezone;
    public final String deviceTimestamp;
    public final String deviceTimezone;
    /**
     * These two fields come from the constructor arguments mcmTimestamp and mcmTimezone.
     */
    public final String paymentServiceTimestamp;
    public final String paymentServiceTimezone;
    /**
     * This is the same Parcelable token type that the detail record uses, stored by reference.
     */
    public final TokenResponseParameters tokenResponse;

    public final String transactionGUID;
    /**
     * posEntrySource appears only in this summary type, not in TransactionHistoryDetail, so code
     * that moves from a summary to a detail cannot take this value across.
     */
    public final POSEntrySource posEntrySource;

    /**
     * Arguments are positional and include long runs of Strings; swapping two of them, such as
     * processorTimestamp and deviceTimestamp, compiles and stores wrong values without any error.
     */
    public TransactionHistorySummary(TransactionType transactionType, POSEntryMode posEntryMode, TransactionResponseCode transactionResponseCode, TransactionStatus transactionStatus, CardType cardType, Amount amount, Integer approvedAmount, String clerkId, String invoiceId, String merchantInvoiceId, String transactionId, String clientTransactionId, String originalTransactionId, String clerkDisplay, String redactedCardNumber, String transactionNote, String processorTimestamp, String processorTimezone, String deviceTimestamp, String deviceTimezone, String mcmTimestamp, String mcmTimezone, TokenResponseParameters tokenResponse, String transactionGUID, POSEntrySource posEntrySource) {
        this.transactionType = transactionType;
        this.posEntryMode = posEntryMode;
        this.transactionResponseCode = transactionResponseCode;
        this.transactionStatus = transactionStatus;
        this.cardType = cardType;

        this.amount = amount;
        this.approvedAmount = approvedAmount;
        this.clerkId = clerkId;

        this.invoiceId = invoiceId;
        this.merchantInvoiceId = merchantInvoiceId;

        this.transactionId = transactionId;
        this.clientTransactionId = clientTransactionId;
        this.originalTransactionId = originalTransactionId;

        this.clerkDisplay = clerkDisplay;
        this.redactedCardNumber = redactedCardNumber;
        this.transactionNote = transactionNote;
        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        // This is where the mcm arguments become the paymentService fields.
        this.paymentServiceTimestamp = mcmTimestamp;
        this.paymentServiceTimezone = mcmTimezone;
        this.tokenResponse = tokenResponse;
        this.transactionGUID = transactionGUID;
        this.posEntrySource = posEntrySource;
    }

    // **************** All getters ****************************************************
    public Amount getAmount() {
        return amount;
    }

    public Integer getApprovedAmount() {
        return approvedAmount;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getClerkDisplay() {
        return clerkDisplay;
    }

    public String getClerkId() {
        return clerkId;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public String getPaymentServiceTimestamp() {
        return paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone() {
        return paymentServiceTimezone;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    /**
     * The value returned is whatever was passed in and can be null.
     */
    public POSEntrySource getPosEntrySource() {
        return posEntrySource;
    }

    public String getProcessorTimestamp() {
        return processorTimestamp;
    }

    public String getProcessorTimezone() {
        return processorTimezone;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    /**
     * This returns the nested token result by reference; it is null when no token response was
     * given.
     */
    public TokenResponseParameters getTokenResponse() {
        return tokenResponse;
    }

    public String getTransactionGUID() {
        return transactionGUID;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionNote() {
        return transactionNote;
    }

    public TransactionResponseCode getTransactionResponseCode() {
        return transactionResponseCode;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    // **************** Add a toString ********************************************
    @Override
    public String toString() {
        // Everything goes on one line separated by commas, and null fields print as null. The
        // paymentService values are labelled mcmTimestamp and mcmTimezone, and tokenResponse's own
        // multi-line toString is embedded inside quotes.
        return "TransactionHistorySummary{" +
                "transactionType=" + transactionType +
                ", posEntryMode=" + posEntryMode +
                ", transactionResponseCode=" + transactionResponseCode +
                ", transactionStatus=" + transactionStatus +
                ", cardType=" + cardType +
                ", amount=" + amount +
                ", approvedAmount=" + approvedAmount +
                ", clerkId='" + clerkId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", merchantInvoiceId='" + merchantInvoiceId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", clientTransactionId='" + clientTransactionId + '\'' +
                ", originalTransactionId='" + originalTransactionId + '\'' +
                ", clerkDisplay='" + clerkDisplay + '\'' +
                ", redactedCardNumber='" + redactedCardNumber + '\'' +
                ", transactionNote='" + transactionNote + '\'' +
                ", processorTimestamp='" + processorTimestamp + '\'' +
                ", processorTimezone='" + processorTimezone + '\'' +
                ", deviceTimestamp='" + deviceTimestamp + '\'' +
                ", deviceTimezone='" + deviceTimezone + '\'' +
                ", mcmTimestamp='" + paymentServiceTimestamp + '\'' +
                ", mcmTimezone='" + paymentServiceTimezone + '\'' +
                ", tokenResponse='" + tokenResponse + '\'' +
                ", transactionGUID='" + transactionGUID + '\'' +
                ", posEntrySource='" + posEntrySource + '\'' +
                '}';
    }

}
