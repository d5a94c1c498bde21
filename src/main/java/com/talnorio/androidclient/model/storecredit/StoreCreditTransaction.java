/*
 * Gson model for one store credit transaction. Unlike StoreCredit, Gson converts "paidOn" and
 * "expiresOn" straight into Date objects, so the accepted date format depends on how the Gson
 * instance is set up. The order id and the creation time are not stored here. They are derived on
 * each call from the nested OrderDetails, with fallbacks when no order is present. This class is
 * not Serializable.
 */
package com.talnorio.androidclient.model.storecredit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.DateFormats;

public class StoreCreditTransaction {

    @SerializedName("order")
    @Expose
    private OrderDetails order;

    @SerializedName("barCode")
    @Expose
    private String barCode;

    /**
     * Declared as Number, so the concrete subclass depends on Gson's number policy. Read it with
     * longValue() or intValue() rather than casting to Long.
     */
    @SerializedName("customerId")
    @Expose
    private Number customerId;

    /**
     * Raw numeric code from "creditTxnType". This class does not map it to any meaning.
     */
    @SerializedName("creditTxnType")
    @Expose
    private Number transactionType;

    @SerializedName("id")
    @Expose
    private Number identifier;

    @SerializedName("issuedAmount")
    @Expose
    private BigDecimal issuedAmount;

    @SerializedName("paidOn")
    @Expose
    private Date timePaid;

    @SerializedName("expiresOn")
    @Expose
    private Date expiration;

    @SerializedName("balance")
    @Expose
    private BigDecimal balance;

    @SerializedName("code128EncodedBarCodeImg")
    @Expose
    private String barCodeEncodedImg;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * Returns the order's transaction code. When the JSON had no "order", it returns an empty
     * string instead of throwing.
     */
    public String getOrderId() {
        return order == null ? "" : order.getTransactionCode();
    }

    public Number getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Number customerId) {
        this.customerId = customerId;
    }

    /**
     * With no order, this returns a new Date on every call, so the value is the current time and
     * changes between calls. Otherwise it parses the order's creation string through DateFormats
     * on each call instead of caching the result.
     */
    public Date getTimeCreated() {
        return order == null ? new Date() : DateFormats.parseDateTimeQuietly(order.getOrderCreationTime());
    }


    public BigDecimal getIssuedAmount() {
        return issuedAmount;
    }

    public void setIssuedAmount(BigDecimal issuedAmount) {
        this.issuedAmount = issuedAmount;
    }

    public Date getTimePaid() {
        return timePaid;
    }

    public void setTimePaid(Date timePaid) {
        this.timePaid = timePaid;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public String getBarCodeEncodedImg() {
        return barCodeEncodedImg;
    }

    public void setBarCodeEncodedImg(String barCodeEncodedImg) {
        this.barCodeEncodedImg = barCodeEncodedImg;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Number getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Number transactionType) {
        this.transactionType = transactionType;
    }

    public Number getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Number identifier) {
        this.identifier = identifier;
    }


}
