/*
 * Holds one category's sales, refund, tax, cost and quantity figures as Gson maps them from JSON.
 * Each field is pinned to its key by @SerializedName, so Java names can change without altering
 * the mapping. Amounts and the sold and refund quantities are BigDecimal, while ids and the gc
 * counts are boxed Long. Every field is null when its key is absent, except matchIdSet, which
 * starts as an empty list. nameCompartor gives a case-insensitive ordering by category name for
 * sorting summaries.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CategorySummary {
    /**
     * Boxed Long ids such as this one are null when absent, and unboxing a null into a long throws
     * NullPointerException.
     */
    @SerializedName("categoryId")
    @Expose
    private Long categoryId;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("discountTotal")
    @Expose
    private BigDecimal discountTotal;
    @SerializedName("saleAmount")
    @Expose
    private BigDecimal saleAmount;
    @SerializedName("subTotal")
    @Expose
    private BigDecimal subTotal;
    /**
     * Quantities here are BigDecimal, so fractional amounts sold keep their exact value, unlike
     * the Long gcQuantity and gcRefundQuantity.
     */
    @SerializedName("soldQuantity")
    @Expose
    private BigDecimal soldQuantity;
    @SerializedName("cost")
    @Expose
    private BigDecimal cost;
    /**
     * Each refund field has the same BigDecimal type as its sale counterpart, such as cost,
     * saleAmount, soldQuantity, discountTotal, subTotal and taxAmnt.
     */
    @SerializedName("refundCost")
    @Expose
    private BigDecimal refundCost;
    @SerializedName("refundAmount")
    @Expose
    private BigDecimal refundAmount;
    @SerializedName("netRevenue")
    @Expose
    private BigDecimal netRevenue;
    @SerializedName("refundQuantity")
    @Expose
    private BigDecimal refundQuantity;
    @SerializedName("refundDiscountTotal")
    @Expose
    private BigDecimal refundDiscountTotal;
    @SerializedName("refundSubTotal")
    @Expose
    private BigDecimal refundSubTotal;
    @SerializedName("refundTaxAmnt")
    @Expose
    private BigDecimal refundTaxAmnt;
    @SerializedName("taxAmnt")
    @Expose
    private BigDecimal taxAmnt;
    /**
     * This is read as free text, and no values are checked here.
     */
    @SerializedName("categoryItemType")
    @Expose
    private String categoryItemType;
    @SerializedName("compositeId")
    @Expose
    private Long compositeId;
    /**
     * Kept as a raw Long from the JSON rather than a boolean; its accessor is isBundleItem(), not
     * a get-prefixed getter.
     */
    @SerializedName("isBundleItem")
    @Expose
    private Long isBundleItem;
    /**
     * The gc counts are Long, while the gc money fields gcSales, gcRefund and gcDiscount are
     * BigDecimal.
     */
    @SerializedName("gcQuantity")
    @Expose
    private Long gcQuantity;
    @SerializedName("gcRefundQuantity")
    @Expose
    private Long gcRefundQuantity;
    @SerializedName("gcSales")
    @Expose
    private BigDecimal gcSales;
    @SerializedName("gcRefund")
    @Expose
    private BigDecimal gcRefund;
    @SerializedName("gcDiscount")
    @Expose
    private BigDecimal gcDiscount;
    @SerializedName("storeId")
    @Expose
    private Long storeId;
    @SerializedName("categoryModType")
    @Expose
    private Long categoryModType;
    /**
     * Starts empty so a freshly built summary returns an empty list rather than null;
     * setMatchIdSet(null) would replace that default with null.
     */
    @SerializedName("matchIdSet")
    @Expose
    private List<String> matchIdSet = new ArrayList<String>();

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

    public BigDecimal getRefundTaxAmnt() {
        return refundTaxAmnt;
    }

    public void setRefundTaxAmnt(BigDecimal refundTaxAmnt) {
        this.refundTaxAmnt = refundTaxAmnt;
    }

    /**
     * Returns the stored list itself, so adding or removing ids through it changes this summary.
     */
    public List<String> getMatchIdSet() {
        return matchIdSet;
    }

    /**
     * Stores the given list by reference, so later edits by the caller show up here.
     */
    public void setMatchIdSet(List<String> matchIdSet) {
        this.matchIdSet = matchIdSet;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public BigDecimal getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(BigDecimal discountTotal) {
        this.discountTotal = discountTotal;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public BigDecimal getRefundDiscountTotal() {
        return refundDiscountTotal;
    }

    public void setRefundDiscountTotal(BigDecimal refundDiscountTotal) {
        this.refundDiscountTotal = refundDiscountTotal;
    }


    public Long getGcRefundQuantity() {
        return gcRefundQuantity;
    }

    public void setGcRefundQuantity(Long gcRefundQuantity) {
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

    public Long getCompositeId() {
        return compositeId;
    }

    public void setCompositeId(Long compositeId) {
        this.compositeId = compositeId;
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

    public String getCategoryItemType() {
        return categoryItemType;
    }

    public void setCategoryItemType(String categoryItemType) {
        this.categoryItemType = categoryItemType;
    }

    /**
     * Returns the Long unchanged, or null when the key was absent, so callers testing it as a flag
     * must handle null before unboxing.
     */
    public Long isBundleItem() {
        return isBundleItem;
    }

    public void setIsBundleItem(Long isBundleItem) {
        this.isBundleItem = isBundleItem;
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

    public Long getCategoryModType() {
        return categoryModType;
    }

    public void setCategoryModType(Long categoryModType) {
        this.categoryModType = categoryModType;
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
     * Compares categoryName with String.CASE_INSENSITIVE_ORDER. For example, "apple" sorts before
     * "Banana" (a negative result), and "Drinks" against "drinks" gives 0, so a stable sort such
     * as List.sort keeps such pairs in input order. Both names must be non-null, since the JDK
     * comparator throws NullPointerException on null.
     */
    public static Comparator<CategorySummary> nameCompartor() {
        return (s1, s2) -> String.CASE_INSENSITIVE_ORDER.compare(s1.getCategoryName(), s2.getCategoryName());
    }

}
