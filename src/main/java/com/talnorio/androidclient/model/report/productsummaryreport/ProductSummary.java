/*
 * Carries one product's sales totals as Gson maps them from JSON keys that match the field names,
 * with money as BigDecimal and the sold count as a whole number. It serves as the value type of
 * SummaryData's product map and has no logic beyond plain accessors.
 */
package com.talnorio.androidclient.model.report.productsummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ProductSummary {
    /**
     * Money fields use BigDecimal so decimal amounts from the JSON stay exact; a key missing from
     * the payload leaves its field null.
     */
    @SerializedName("saleAmount")
    @Expose
    private BigDecimal saleAmount;
    @SerializedName("netRevenue")
    @Expose
    private BigDecimal netRevenue;
    @SerializedName("discountTotal")
    @Expose
    private BigDecimal discountTotal;
    @SerializedName("subTotal")
    @Expose
    private BigDecimal subTotal;
    @SerializedName("productName")
    @Expose
    private String productName;
    /**
     * This is a boxed Long, so it is null when the key is absent, and unboxing it into a long
     * would then throw NullPointerException.
     */
    @SerializedName("soldQuantity")
    @Expose
    private Long soldQuantity;

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getNetRevenue() {
        return netRevenue;
    }

    public void setNetRevenue(BigDecimal netRevenue) {
        this.netRevenue = netRevenue;
    }

    public BigDecimal getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(BigDecimal discountTotal) {
        this.discountTotal = discountTotal;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(Long soldQuantity) {
        this.soldQuantity = soldQuantity;
    }
}
