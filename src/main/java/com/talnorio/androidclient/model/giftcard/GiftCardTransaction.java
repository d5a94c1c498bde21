/*
 * Holds one gift card operation as the request body sent to the backend and, once the operation
 * has run, the PaymentResponse it got back. Callers pick the constructor that fits the operation,
 * set the order, category and eGift fields through setters, and attach the result with
 * setResponse. txnId, orderId, transactionCode, cardCategory and senderMessage have setters only,
 * so they are read back only through serialization.
 */
package com.talnorio.androidclient.model.giftcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import unnamed.PaymentResponse;

/**
 * One gift card operation (txnType: BALANCE, ACTIVATE, RELOAD, SALE, CREDIT, or a gateway's own
 * type) on a card, with its amount, the order it belongs to, an eGift's sender and recipient, and
 * the gateway's response once it is done. Sent to the backend as "gcRequest".
 */
public class GiftCardTransaction implements Serializable {

    @SerializedName("cardData")
    @Expose
    private GiftCardData cardData;

    @SerializedName("txnType")
    @Expose
    private String txnType;

    @SerializedName("amount")
    @Expose
    private BigDecimal amount;

    @SerializedName("txnId")
    @Expose
    private String txnId;

    @SerializedName("orderId")
    @Expose
    private Long orderId;

    @SerializedName("transactionCode")
    @Expose
    private String transactionCode;

    /**
     * A primitive int, so it defaults to 0 and is always serialized as a number. The boxed fields
     * differ: by Gson's default they are left out of the JSON when null.
     */
    @SerializedName("cardCategory")
    @Expose
    private int cardCategory;

    @SerializedName("customerEmail")
    @Expose
    private String customerEmail;

    @SerializedName("senderEmail")
    @Expose
    private String senderEmail;

    @SerializedName("senderId")
    @Expose
    private Long senderId;

    @SerializedName("senderMessage")
    @Expose
    private String senderMessage;

    private PaymentResponse response;

    /**
     * Leaves every object field null and cardCategory at 0, for transactions built entirely
     * through setters.
     */
    public GiftCardTransaction() {
    }

    /**
     * For operations that take no amount, such as a BALANCE check; amount stays null.
     */
    public GiftCardTransaction(GiftCardData cardData, String txnType) {
        this.cardData = cardData;
        this.txnType = txnType;
    }

    /**
     * Chains to the two-argument constructor and then sets the amount, as for a RELOAD of 25.00.
     */
    public GiftCardTransaction(GiftCardData cardData, String txnType, BigDecimal amount) {
        this(cardData, txnType);
        this.amount = amount;
    }

    public GiftCardData getCardData() {
        return cardData;
    }

    public void setCardData(GiftCardData cardData) {
        this.cardData = cardData;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setCardCategory(int cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setSenderMessage(String senderMessage) {
        this.senderMessage = senderMessage;
    }

    public PaymentResponse getResponse() {
        return response;
    }

    public void setResponse(PaymentResponse response) {
        this.response = response;
    }
}
