/*
 * Holds one tag's sales, refund, tax, discount and cost figures as parsed by Gson, plus a static
 * factory for a comparator that orders summaries by tag name regardless of letter case. Money and
 * most quantity fields are BigDecimal, while tagId, storeId, tagProdType and gcQuantity are Long.
 * No field has an initializer, so any key missing from the JSON leaves its field null.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Comparator;

public class TagSummary {

    /**
     * Gson reads a BigDecimal from the JSON number's text, so an amount such as 12.30 keeps its
     * exact digits and scale instead of passing through double. Compare amounts with compareTo,
     * since equals treats 12.3 and 12.30 as different.
     */
    @SerializedName("refundCost")
    @Expose
    private BigDecimal refundCost;
    
    @SerializedName("cost")
    @Expose
    private BigDecimal cost;

    @SerializedName("tagId")
    @Expose
    private Long tagId;
    
    @SerializedName("refundDiscountTotal")
    @Expose
    private BigDecimal refundDiscountTotal;
    
    /**
     * As a BigDecimal, this quantity can carry fractional values such as 0.5, unlike the Long
     * gcQuantity below.
     */
    @SerializedName("soldQuantity")
    @Expose
    private BigDecimal soldQuantity;
    
    @SerializedName("gcRefundQuantity")
    @Expose
    private BigDecimal gcRefundQuantity;
    
    @SerializedName("gcRefund")
    @Expose
    private BigDecimal gcRefund;

    @SerializedName("tagName")
    @Expose
    private String tagName;

    @SerializedName("refundSubTotal")
    @Expose
    private BigDecimal refundSubTotal;
    
    @SerializedName("storeId")
    @Expose
    private Long storeId;
    
    @SerializedName("refundQuantity")
    @Expose
    private BigDecimal refundQuantity;
    
    @SerializedName("taxAmnt")
    @Expose
    private BigDecimal taxAmnt;
    
    @SerializedName("gcSales")
    @Expose
    private BigDecimal gcSales;
    
    @SerializedName("netRevenue")
    @Expose
    private BigDecimal netRevenue;
    
    @SerializedName("gcDiscount")
    @Expose
    private BigDecimal gcDiscount;

    @SerializedName("refundTaxAmnt")
    @Expose
    private BigDecimal refundTaxAmnt;
    
    @SerializedName("regularSaleAmount")
    @Expose
    private BigDecimal regularSaleAmount;
    
    @SerializedName("discountTotal")
    @Expose
    private BigDecimal discountTotal;
    
    @SerializedName("totalCollected")
    @Expose
    private BigDecimal totalCollected;
    
    @SerializedName("bundleSaleAmount")
    @Expose
    private BigDecimal bundleSaleAmount;
    
    @SerializedName("saleAmount")
    @Expose
    private BigDecimal saleAmount;
    
    @SerializedName("bundleSaleQuantity")
    @Expose
    private BigDecimal bundleSaleQuantity;
    
    @SerializedName("refundAmount")
    @Expose
    private BigDecimal refundAmount;
    
    @SerializedName("regularSaleQuantity")
    @Expose
    private BigDecimal regularSaleQuantity;
    
    /**
     * Declared Long, unlike the BigDecimal gcRefundQuantity, so Gson accepts only whole numbers
     * here. A value such as 2.5 under this key makes deserialization of the enclosing report
     * throw.
     */
    @SerializedName("gcQuantity")
    @Expose
    private Long gcQuantity;
    
    @SerializedName("subTotal")
    @Expose
    private BigDecimal subTotal;
    
    @SerializedName("tagProdType")
    @Expose
    private Long tagProdType;

    /**
     * Getters return the stored reference or null, and no accessor defaults a missing value to
     * zero, so callers that sum figures must handle null first.
     */
    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public BigDecimal getBundleSaleQuantity() {
	return bundleSaleQuantity;
    }

    public void setBundleSaleQuantity(BigDecimal bundleSaleQuantity) {
	this.bundleSaleQuantity = bundleSaleQuantity;
    }

    public BigDecimal getGcDiscount() {
	return gcDiscount;
    }

    public void setGcDiscount(BigDecimal gcDiscount) {
	this.gcDiscount = gcDiscount;
    }

    public BigDecimal getRefundAmount() {
	return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
	this.refundAmount = refundAmount;
    }

    public BigDecimal getRegularSaleQuantity() {
	return regularSaleQuantity;
    }

    public void setRegularSaleQuantity(BigDecimal regularSaleQuantity) {
	this.regularSaleQuantity = regularSaleQuantity;
    }

    public BigDecimal getRefundTaxAmnt() {
	return refundTaxAmnt;
    }

    public void setRefundTaxAmnt(BigDecimal refundTaxAmnt) {
	this.refundTaxAmnt = refundTaxAmnt;
    }

    public BigDecimal getDiscountTotal() {
	return discountTotal;
    }

    public void setDiscountTotal(BigDecimal discountTotal) {
	this.discountTotal = discountTotal;
    }

    public BigDecimal getTotalCollected() {
	return totalCollected;
    }

    public void setTotalCollected(BigDecimal totalCollected) {
	this.totalCollected = totalCollected;
    }

    public BigDecimal getBundleSaleAmount() {
	return bundleSaleAmount;
    }

    public void setBundleSaleAmount(BigDecimal bundleSaleAmount) {
	this.bundleSaleAmount = bundleSaleAmount;
    }

    public Long getTagProdType() {
	return tagProdType;
    }

    public void setTagProdType(Long tagProdType) {
	this.tagProdType = tagProdType;
    }

    public BigDecimal getRefundDiscountTotal() {
        return refundDiscountTotal;
    }

    public void setRefundDiscountTotal(BigDecimal refundDiscountTotal) {
        this.refundDiscountTotal = refundDiscountTotal;
    }

    public BigDecimal getGcRefundQuantity() {
        return gcRefundQuantity;
    }

    public void setGcRefundQuantity(BigDecimal gcRefundQuantity) {
        this.gcRefundQuantity = gcRefundQuantity;
    }

    public BigDecimal getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(BigDecimal soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public BigDecimal getGcRefund() {
        return gcRefund;
    }

    public void setGcRefund(BigDecimal gcRefund) {
        this.gcRefund = gcRefund;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public BigDecimal getRefundSubTotal() {
        return refundSubTotal;
    }

    public void setRefundSubTotal(BigDecimal refundSubTotal) {
        this.refundSubTotal = refundSubTotal;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public BigDecimal getTaxAmnt() {
        return taxAmnt;
    }

    public void setTaxAmnt(BigDecimal taxAmnt) {
        this.taxAmnt = taxAmnt;
    }

    public BigDecimal getGcSales() {
        return gcSales;
    }

    public void setGcSales(BigDecimal gcSales) {
        this.gcSales = gcSales;
    }

    public BigDecimal getNetRevenue() {
        return netRevenue;
    }

    public void setNetRevenue(BigDecimal netRevenue) {
        this.netRevenue = netRevenue;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getRegularSaleAmount() {
	return regularSaleAmount;
    }

    public void setRegularSaleAmount(BigDecimal regularSaleAmount) {
	this.regularSaleAmount = regularSaleAmount;
    }

    public BigDecimal getRefundCost() {
	return refundCost;
    }

    public void setRefundCost(BigDecimal refundCost) {
	this.refundCost = refundCost;
    }

    public BigDecimal getSaleAmount() {
	return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
	this.saleAmount = saleAmount;
    }

    public Long getGcQuantity() {
	return gcQuantity;
    }

    public void setGcQuantity(Long gcQuantity) {
	this.gcQuantity = gcQuantity;
    }

    public BigDecimal getSubTotal() {
	return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
	this.subTotal = subTotal;
    }

    /**
     * Returns a fresh anonymous Comparator on each call, ordering by getTagName with
     * String.CASE_INSENSITIVE_ORDER. For example, "beverages" sorts before "Food" because B comes
     * before F once case is folded, while natural String order would put "Food" first since
     * uppercase letters have lower char codes. Names that differ only in case, such as "Tea" and
     * "tea", compare as 0, so a stable sort like Collections.sort keeps their input order.
     */
    public static Comparator<TagSummary> nameCompartor() {
        return new Comparator<TagSummary>() {
            @Override
            public int compare(TagSummary tag1, TagSummary tag2) {
                // A null tagName on either side makes this comparison throw NullPointerException,
                // so every summary being sorted must have a name.
                return String.CASE_INSENSITIVE_ORDER.compare(tag1.getTagName(), tag2.getTagName());
            }
        };
    }
}
