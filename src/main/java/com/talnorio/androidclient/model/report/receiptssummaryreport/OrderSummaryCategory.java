package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderSummaryCategory {

    /**
     * numberOfGuests and receipts are the only counts and are held as Long; the other twelve
     * fields are BigDecimal money values.
     */
    @Expose
    @SerializedName("numberOfGuests")
    private Long numberOfGuests;
    @Expose
    @SerializedName("orderAmount")
    private BigDecimal orderAmount;
    @Expose
    @SerializedName("revenue")
    private BigDecimal revenue;
    @Expose
    @SerializedName("discountAmount")
    private BigDecimal discountAmount;
    @Expose
    @SerializedName("tipAmount")
    private BigDecimal tipAmount;
    @Expose
    @SerializedName("receipts")
    private Long receipts;
    @Expose
    @SerializedName("orderSubtotal")
    private BigDecimal orderSubtotal;

    @Expose
    @SerializedName("storeCreditGrantedAmount")
    private BigDecimal storeCreditGrantedAmount;

    @Expose
    @SerializedName("loyaltyAmount")
    private BigDecimal loyaltyAmount;


    /**
     * taxableRevenue and noneTaxableRevenue are separate keys, and nothing here checks that they
     * add up to revenue.
     */
    @Expose
    @SerializedName("taxableRevenue")
    private BigDecimal taxableRevenue;

    @Expose
    @SerializedName("taxAmount")
    private BigDecimal taxAmount;

    /**
     * The JSON key is noneTaxableRevenue, spelled exactly as written here; Gson matches keys
     * character for character, so changing the annotation string stops this value from being read.
     */
    @Expose
    @SerializedName("noneTaxableRevenue")
    private BigDecimal noneTaxableRevenue;

    @Expose
    @SerializedName("itemCost")
    private BigDecimal itemCost;
    @Expose
    @SerializedName("gratuityAmount")
    private BigDecimal gratuityAmount;

    /**
     * Accessors are plain pass-throughs with no null handling, so a getter returns null for any
     * key the JSON left out.
     */
    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(Long numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getRevenue() {
        return revenue;
    }

    public void setRevenue(BigDecimal revenue) {
        this.revenue = revenue;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public Long getReceipts() {
        return receipts;
    }

    public void setReceipts(Long receipts) {
        this.receipts = receipts;
    }

    public BigDecimal getOrderSubtotal() {
        return orderSubtotal;
    }

    public void setOrderSubtotal(BigDecimal orderSubtotal) {
        this.orderSubtotal = orderSubtotal;
    }

    /**
     * The order of these accessors differs from the order of the fields, but Gson binds by field
     * and annotation, not by method, so the order has no effect.
     */
    public BigDecimal getNoneTaxableRevenue() {
        return noneTaxableRevenue;
    }

    public void setNoneTaxableRevenue(BigDecimal noneTaxableRevenue) {
        this.noneTaxableRevenue = noneTaxableRevenue;
    }

    public BigDecimal getStoreCreditGrantedAmount() {
        return storeCreditGrantedAmount;
    }

    public void setStoreCreditGrantedAmount(BigDecimal storeCreditGrantedAmount) {
        this.storeCreditGrantedAmount = storeCreditGrantedAmount;
    }
    public BigDecimal getLoyaltyAmount() {
        return loyaltyAmount;
    }

    public void setLoyaltyAmount(BigDecimal loyaltyAmount) {
        this.loyaltyAmount = loyaltyAmount;
    }
    public BigDecimal getGratuityAmount() {
        return gratuityAmount;
    }

    public void setGratuityAmount(BigDecimal gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }
    public BigDecimal getTaxableRevenue() {
        return taxableRevenue;
    }

    public void setTaxableRevenue(BigDecimal taxableRevenue) {
        this.taxableRevenue = taxableRevenue;
    }

    public BigDecimal getItemCost() {
        return itemCost;
    }

    public void setItemCost(BigDecimal itemCost) {
        this.itemCost = itemCost;
    }
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
