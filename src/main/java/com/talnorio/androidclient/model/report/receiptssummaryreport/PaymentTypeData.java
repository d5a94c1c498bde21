package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PaymentTypeData {

    @Expose
    @SerializedName("refundTips")
    private BigDecimal refundTips;
    @Expose
    @SerializedName("sales_transactions")
    private Long salesTransactions;
    @Expose
    @SerializedName("salesAmount")
    private BigDecimal salesAmount;
    @Expose
    @SerializedName("refundAmount")
    private BigDecimal refundAmount;
    /**
     * totalCollected comes straight from the JSON; no code here derives it from sales, refunds,
     * tips or rounding, so those parts need not add up to it.
     */
    @Expose
    @SerializedName("totalCollected")
    private BigDecimal totalCollected;
    @Expose
    @SerializedName("salesTips")
    private BigDecimal salesTips;
    @Expose
    @SerializedName("salesRoundingAmount")
    private BigDecimal salesRoundingAmount;
    @Expose
    @SerializedName("refund_transactions")
    private Long refundTransactions;
    private String type;

    /**
     * 
     * @return
     *     The refundTips
     */
    public BigDecimal getRefundTips() {
        return refundTips;
    }

    /**
     * 
     * @param refundTips
     *     The refundTips
     */
    public void setRefundTips(BigDecimal refundTips) {
        this.refundTips = refundTips;
    }

    /**
     * 
     * @return
     *     The salesTransactions
     */
    public Long getSalesTransactions() {
        return salesTransactions;
    }

    /**
     * 
     * @param salesTransactions
     *     The sales_transactions
     */
    public void setSalesTransactions(Long salesTransactions) {
        this.salesTransactions = salesTransactions;
    }

    /**
     * 
     * @return
     *     The salesAmount
     */
    public BigDecimal getSalesAmount() {
        return salesAmount;
    }

    /**
     * 
     * @param salesAmount
     *     The salesAmount
     */
    public void setSalesAmount(BigDecimal salesAmount) {
        this.salesAmount = salesAmount;
    }

    /**
     * 
     * @return
     *     The refundAmount
     */
    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    /**
     * 
     * @param refundAmount
     *     The refundAmount
     */
    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    /**
     * 
     * @return
     *     The totalCollected
     */
    public BigDecimal getTotalCollected() {
        return totalCollected;
    }

    /**
     * 
     * @param totalCollected
     *     The totalCollected
     */
    public void setTotalCollected(BigDecimal totalCollected) {
        this.totalCollected = totalCollected;
    }

    /**
     * 
     * @return
     *     The salesTips
     */
    public BigDecimal getSalesTips() {
        return salesTips;
    }

    /**
     * 
     * @param salesTips
     *     The salesTips
     */
    public void setSalesTips(BigDecimal salesTips) {
        this.salesTips = salesTips;
    }

    /**
     * 
     * @return
     *     The salesRoundingAmount
     */
    public BigDecimal getSalesRoundingAmount() {
        return salesRoundingAmount;
    }

    /**
     * 
     * @param salesRoundingAmount
     *     The salesRoundingAmount
     */
    public void setSalesRoundingAmount(BigDecimal salesRoundingAmount) {
        this.salesRoundingAmount = salesRoundingAmount;
    }

    /**
     * 
     * @return
     *     The refundTransactions
     */
    public Long getRefundTransactions() {
        return refundTransactions;
    }

    /**
     * 
     * @param refundTransactions
     *     The refund_transactions
     */
    public void setRefundTransactions(Long refundTransactions) {
        this.refundTransactions = refundTransactions;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the value as given, with no check on its content or on null.
     */
    public void setType(String type) {
        this.type = type;
    }

}
