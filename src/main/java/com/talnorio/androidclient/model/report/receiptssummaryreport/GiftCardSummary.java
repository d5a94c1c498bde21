/*
 * Holds gift card totals from a receipts summary report as Gson reads them from JSON. They fall
 * into three groups, sale, refund and store credit, and each group has an amount, a gross value
 * and a quantity. Every field is bound to the JSON key of the same name and marked @Expose, so it
 * is still read and written when Gson is set to skip fields that lack that mark. All values are
 * boxed, so a key missing from the JSON leaves its field null rather than zero, and callers must
 * check before doing arithmetic or unboxing.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GiftCardSummary {

    /**
     * Amounts are BigDecimal so that decimal money values keep the exact digits and scale of the
     * JSON number with no binary floating-point rounding; a value such as 12.50 stays 12.50.
     */
    @Expose
    @SerializedName("refundAmount")
    private BigDecimal refundAmount;
    /**
     * Quantities are Long rather than long, so unboxing an absent count, for example using
     * getRefundQuantity() in a long expression, throws NullPointerException.
     */
    @Expose
    @SerializedName("refundQuantity")
    private Long refundQuantity;
    @Expose
    @SerializedName("saleGrossValue")
    private BigDecimal saleGrossValue;
    @Expose
    @SerializedName("refundGrossValue")
    private BigDecimal refundGrossValue;
    @Expose
    @SerializedName("saleQuantity")
    private Long saleQuantity;
    /**
     * Store credit forms a third group beside sale and refund, with the same trio of gross value,
     * quantity and amount.
     */
    @Expose
    @SerializedName("storeCreditGrossValue")
    private BigDecimal storeCreditGrossValue;
    @Expose
    @SerializedName("storeCreditQuantity")
    private Long storeCreditQuantity;
    @Expose
    @SerializedName("storeCreditAmount")
    private BigDecimal storeCreditAmount;
    @Expose
    @SerializedName("saleAmount")
    private BigDecimal saleAmount;

    /**
     * 
     * @return
     *     The refundAmount
     */
    public BigDecimal getRefundAmount() {
        // Returns the stored reference as is; it stays null until the JSON holds refundAmount or
        // setRefundAmount is called.
        return refundAmount;
    }

    /**
     * 
     * @param refundAmount
     *     The refundAmount
     */
    public void setRefundAmount(BigDecimal refundAmount) {
        // Setters store the reference without checks, so null is accepted, and under Gson's
        // default of leaving out null fields such a value is written as a missing key.
        this.refundAmount = refundAmount;
    }

    /**
     * 
     * @return
     *     The refundQuantity
     */
    public Long getRefundQuantity() {
        return refundQuantity;
    }

    /**
     * 
     * @param refundQuantity
     *     The refundQuantity
     */
    public void setRefundQuantity(Long refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    /**
     * 
     * @return
     *     The saleGrossValue
     */
    public BigDecimal getSaleGrossValue() {
        return saleGrossValue;
    }

    /**
     * 
     * @param saleGrossValue
     *     The saleGrossValue
     */
    public void setSaleGrossValue(BigDecimal saleGrossValue) {
        this.saleGrossValue = saleGrossValue;
    }
    /**
     * 
     * @return
     *     The refundGrossValue
     */
    public BigDecimal getRefundGrossValue() {
        return refundGrossValue;
    }

    /**
     * 
     * @param refundGrossValue
     *     The refundGrossValue
     */
    public void setRefundGrossValue(BigDecimal refundGrossValue) {
        this.refundGrossValue = refundGrossValue;
    }
    /**
     * 
     * @return
     *     The saleQuantity
     */
    public Long getSaleQuantity() {
        return saleQuantity;
    }

    /**
     * 
     * @param saleQuantity
     *     The saleQuantity
     */
    public void setSaleQuantity(Long saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    /**
     * 
     * @return
     *     The storeCreditGrossValue
     */
    public BigDecimal getStoreCreditGrossValue() {
        return storeCreditGrossValue;
    }

    /**
     * 
     * @param storeCreditGrossValue
     *     The storeCreditGrossValue
     */
    public void setStoreCreditGrossValue(BigDecimal storeCreditGrossValue) {
        this.storeCreditGrossValue = storeCreditGrossValue;
    }

    /**
     * 
     * @return
     *     The storeCreditQuantity
     */
    public Long getStoreCreditQuantity() {
        return storeCreditQuantity;
    }

    /**
     * 
     * @param storeCreditQuantity
     *     The storeCreditQuantity
     */
    public void setStoreCreditQuantity(Long storeCreditQuantity) {
        this.storeCreditQuantity = storeCreditQuantity;
    }

    /**
     * 
     * @return
     *     The storeCreditAmount
     */
    public BigDecimal getStoreCreditAmount() {
        return storeCreditAmount;
    }

    /**
     * 
     * @param storeCreditAmount
     *     The storeCreditAmount
     */
    public void setStoreCreditAmount(BigDecimal storeCreditAmount) {
        this.storeCreditAmount = storeCreditAmount;
    }

    /**
     * 
     * @return
     *     The saleAmount
     */
    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    /**
     * 
     * @param saleAmount
     *     The saleAmount
     */
    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

}
