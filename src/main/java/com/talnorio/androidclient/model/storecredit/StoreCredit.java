/*
 * Plain data holder for one store credit record that Gson fills from JSON and writes back out.
 * Only fields marked with @Expose are mapped, and several are renamed on the way: "expiresOn"
 * becomes expiration, "createdOn" becomes timeCreated, "id" becomes identifier and
 * "code128EncodedBarCodeImg" becomes barCodeEncodedImg. Both timestamps stay as the raw strings
 * from the payload, so any parsing is left to callers. Amounts use BigDecimal, which keeps the
 * exact decimal value from the JSON.
 */
package com.talnorio.androidclient.model.storecredit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.customer.Customer;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Because the class is Serializable, the Customer it holds must be Serializable too, or Java
 * serialization throws NotSerializableException when customer is not null.
 */
public class StoreCredit implements Serializable {

    @SerializedName("customer")
    @Expose
    private Customer customer;

    /**
     * Kept as the unparsed "expiresOn" string, and it is null when the key is absent.
     */
    @SerializedName("expiresOn")
    @Expose
    private String expiration;

    @SerializedName("storeId")
    @Expose
    private Long storeId;

    @SerializedName("customerId")
    @Expose
    private Long customerId;

    /**
     * Holds the "createdOn" value exactly as sent, with no parsing or validation here.
     */
    @SerializedName("createdOn")
    @Expose
    private String timeCreated;

    /**
     * Boxed Long, so null means the JSON gave no "id" rather than zero.
     */
    @SerializedName("id")
    @Expose
    private Long identifier;

    /**
     * The current balance
     */
    @SerializedName("balance")
    @Expose
    private BigDecimal balance;

    /**
     * The amount the store credit was issued with
     */
    @SerializedName("issuedAmount")
    @Expose
    private BigDecimal issuedAmount;

    /**
     * The bar code associated with the store credit
     */
    @SerializedName("barCode")
    @Expose
    private String barCode;

    /**
     * No-argument constructor that leaves every field null, so Gson can build the object and then
     * set the fields it finds.
     */
    public StoreCredit() {
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Holds the "code128EncodedBarCodeImg" string exactly as received, with no decoding in this
     * class.
     */
    @SerializedName("code128EncodedBarCodeImg")
    @Expose
    private String barCodeEncodedImg;

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getIssuedAmount() {
        return issuedAmount;
    }

    public void setIssuedAmount(BigDecimal issuedAmount) {
        this.issuedAmount = issuedAmount;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getBarCodeEncodedImg() {
        return barCodeEncodedImg;
    }

    public void setBarCodeEncodedImg(String barCodeEncodedImg) {
        this.barCodeEncodedImg = barCodeEncodedImg;
    }


    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
