/*
 * Holds the full detail of one transaction history entry as immutable data. It covers status
 * enums, identifiers, three pairs of timestamp and timezone strings, amounts, card and cardholder
 * data, products, EMV data and a nested TokenResponseParameters. Every field is public and final
 * and is set once by the constructor from the matching positional argument, with no checks. The
 * getters return the stored references, and toString prints every field on its own line for
 * logging. Nothing here converts or relates the fields to each other; for example, the amounts are
 * not checked against one another.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardPresentment;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionStatus;
import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

public class TransactionHistoryDetail {

    /**
     * Enum-typed fields are stored as given and may be null; nothing in this class supplies a
     * default.
     */
    public final TransactionType transactionType;
    public final POSEntryMode posEntryMode;
    public final TransactionResponseCode transactionResponseCode;
    public final TransactionStatus transactionStatus;
    public final CardVerificationMethod cardVerificationMethod;

    public final String authCode;
    public final String transactionId;
    public final String transactionGUID;
    public final String clientTransactionId;
    public final String originalTransactionId;

    /**
     * Each timestamp is paired with a separate timezone string. They are kept as raw text, so
     * comparing entries needs both parts parsed by the caller.
     */
    public final String processorTimestamp;
    public final String processorTimezone;
    public final String deviceTimestamp;
    public final String deviceTimezone;
    /**
     * The constructor fills these two fields from the arguments named mcmTimestamp and
     * mcmTimezone, and toString prints them under those names.
     */
    public final String paymentServiceTimestamp;
    public final String paymentServiceTimezone;

    /**
     * amount is an Amount object, while approvedAmount, refundableAmount and availableBalance are
     * boxed Integers that may be null. No relation between them is enforced here.
     */
    public final Amount amount;
    public final Integer approvedAmount;
    public final String clerkId;
    public final CardType cardType;
    /**
     * The card number is stored exactly as supplied; this class does no masking of its own.
     */
    public final String redactedCardNumber;
    public final String cardExpirationDate;
    public final Integer refundableAmount;
    public final String clerkDisplay;

    public final String invoiceId;
    public final String transactionNote;
    public final String merchantInvoiceId;
    /**
     * cardholderInfo and cardHolderName are set independently, so nothing keeps the name inside
     * one consistent with the other.
     */
    public final CardholderInfo cardholderInfo;

    public final String customData;
    public final String cardHolderName;
    public final List<Product> products;
    public final Integer availableBalance;
    /**
     * tokenResponse is Parcelable, but this class is not, so a whole detail object cannot be put
     * in a Parcel as is.
     */
    public final TokenResponseParameters tokenResponse;
    public final EmvData emvData;
    public final CardPresentment cardPresentment;
    public final String customReference;
    public final Boolean showNotesAndInvoiceIDOnReceipt;

    /**
     * The argument list is long and positional, with runs of String arguments next to each other;
     * passing two in the wrong order compiles without error and stores wrong values. A new field
     * must be added here, in the assignments and in toString.
     */
    public TransactionHistoryDetail(TransactionType transactionType, POSEntryMode posEntryMode,
                                    TransactionResponseCode transactionResponseCode, TransactionStatus transactionStatus,
                                    CardVerificationMethod cardVerificationMethod, String authCode, String transactionId,
                                    String transactionGUID, String clientTransactionId, String originalTransactionId,
                                    String processorTimestamp, String processorTimezone, String deviceTimestamp,
                                    String deviceTimezone, String mcmTimestamp, String mcmTimezone, Amount amount,
                                    Integer approvedAmount, String clerkId, CardType cardType, String redactedCardNumber,
                                    String cardExpirationDate, Integer refundableAmount, String clerkDisplay,
                                    String invoiceId, String transactionNote, String merchantInvoiceId,
                                    CardholderInfo cardholderInfo, String customData, String cardholderName,
                                    List<Product> products, Integer availableBalance, TokenResponseParameters tokenResponse,
                                    EmvData emvData, CardPresentment cardPresentment, String customReference,
                                    Boolean showNotesAndInvoiceIDOnReceipt) {

        this.transactionType = transactionType;
        this.posEntryMode = posEntryMode;
        this.transactionResponseCode = transactionResponseCode;
        this.transactionStatus = transactionStatus;
        this.cardVerificationMethod = cardVerificationMethod;

        this.authCode = authCode;
        this.transactionId = transactionId;
        this.transactionGUID = transactionGUID;
        this.clientTransactionId = clientTransactionId;
        this.originalTransactionId = originalTransactionId;

        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        // Here the values passed as mcmTimestamp and mcmTimezone go into the paymentService
        // fields.
        this.paymentServiceTimestamp = mcmTimestamp;
        this.paymentServiceTimezone = mcmTimezone;

        this.amount = amount;
        this.approvedAmount = approvedAmount;
        this.clerkId = clerkId;
        this.cardType = cardType;
        this.redactedCardNumber = redactedCardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.refundableAmount = refundableAmount;
        this.clerkDisplay = clerkDisplay;

        this.invoiceId = invoiceId;
        this.transactionNote = transactionNote;
        this.merchantInvoiceId = merchantInvoiceId;
        this.cardholderInfo = cardholderInfo;

        this.customData = customData;
        // The argument cardholderName (lowercase h) is stored in the field cardHolderName
        // (uppercase H).
        this.cardHolderName = cardholderName;
        // The caller's list is stored without a copy, so changes made through it later show up
        // through getProducts().
        this.products = products;
        this.availableBalance = availableBalance;
        this.tokenResponse = tokenResponse;
        this.emvData = emvData;
        this.cardPresentment = cardPresentment;
        this.customReference = customReference;
        this.showNotesAndInvoiceIDOnReceipt = showNotesAndInvoiceIDOnReceipt;
    }

    // **************** All getters ****************************************************
    public Amount getAmount() {
        return amount;
    }

    public Integer getApprovedAmount() {
        return approvedAmount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public Integer getAvailableBalance() {
        return availableBalance;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    /**
     * The getter follows the field's spelling, cardHolderName, not getCardholderInfo's spelling;
     * the two return different fields.
     */
    public String getCardHolderName() {
        return cardHolderName;
    }

    public CardPresentment getCardPresentment() {
        return cardPresentment;
    }

    public CardType getCardType() {
        return cardType;
    }

    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    public CardholderInfo getCardholderInfo() {
        return cardholderInfo;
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

    public String getCustomData() {
        return customData;
    }

    public String getCustomReference() {
        return customReference;
    }

    public String getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public EmvData getEmvData() {
        return emvData;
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

    /**
     * Callers use the paymentService names, while toString labels the same values mcmTimestamp and
     * mcmTimezone.
     */
    public String getPaymentServiceTimestamp() {
        return paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone() {
        return paymentServiceTimezone;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public String getProcessorTimestamp() {
        return processorTimestamp;
    }

    public String getProcessorTimezone() {
        return processorTimezone;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    public Integer getRefundableAmount() {
        return refundableAmount;
    }

    /**
     * This is a boxed Boolean, so it may be null as well as true or false.
     */
    public Boolean getShowNotesAndInvoiceIDOnReceipt() {
        return showNotesAndInvoiceIDOnReceipt;
    }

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



    @Override
    public String toString() {
        // Each field goes on a new line, and nested objects use their own toString;
        // TokenResponseParameters adds its own line breaks, so one detail spans many lines. Null
        // fields print as null.
        return "TransactionHistoryDetail{" +
                "\ntransactionType=" + transactionType +
                "\n posEntryMode=" + posEntryMode +
                "\n transactionResponseCode=" + transactionResponseCode +
                "\n transactionStatus=" + transactionStatus +
                "\n cardVerificationMethod=" + cardVerificationMethod +
                "\n authCode='" + authCode + '\'' +
                "\n transactionId='" + transactionId + '\'' +
                "\n transactionGUID='" + transactionGUID + '\'' +
                "\n clientTransactionId='" + clientTransactionId + '\'' +
                "\n originalTransactionId='" + originalTransactionId + '\'' +
                "\n processorTimestamp='" + processorTimestamp + '\'' +
                "\n processorTimezone='" + processorTimezone + '\'' +
                "\n deviceTimestamp='" + deviceTimestamp + '\'' +
                "\n deviceTimezone='" + deviceTimezone + '\'' +
                "\n mcmTimestamp='" + paymentServiceTimestamp + '\'' +
                "\n mcmTimezone='" + paymentServiceTimezone + '\'' +
                "\n amount=" + amount +
                "\n approvedAmount=" + approvedAmount +
                "\n clerkId='" + clerkId + '\'' +
                "\n cardType=" + cardType +
                "\n redactedCardNumber='" + redactedCardNumber + '\'' +
                "\n cardExpirationDate='" + cardExpirationDate + '\'' +
                "\n refundableAmount=" + refundableAmount +
                "\n clerkDisplay='" + clerkDisplay + '\'' +
                "\n invoiceId='" + invoiceId + '\'' +
                "\n transactionNote='" + transactionNote + '\'' +
                "\n merchantInvoiceId='" + merchantInvoiceId + '\'' +
                "\n cardholderInfo=" + cardholderInfo +
                "\n customData='" + customData + '\'' +
                "\n cardHolderName='" + cardHolderName + '\'' +
                "\n products='" + products + '\'' +
                "\n availableBalance='" + availableBalance + '\'' +
                "\n tokenResponse='" + tokenResponse + '\'' +
                "\n emvData='" + emvData + '\'' +
                "\n cardPresentment='" + cardPresentment + '\'' +
                "\n customReference='" + customReference + '\'' +
                "\n showNotesAndInvoiceIDOnReceipt='" + showNotesAndInvoiceIDOnReceipt +
                '}';
    }
}
