package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PaymentCardDetail {

    @Expose
    @SerializedName("payTips")
    private BigDecimal payTips;
    /**
     * payTransactions is a Long count, so it is null when the key is absent, where a primitive
     * would default to zero.
     */
    @Expose
    @SerializedName("payTransactions")
    private Long payTransactions;
    @Expose
    @SerializedName("payAmount")
    private BigDecimal payAmount;

    /**
     * 
     * @return
     *     The payTips
     */
    public BigDecimal getPayTips() {
        return payTips;
    }

    /**
     * 
     * @param payTips
     *     The payTips
     */
    public void setPayTips(BigDecimal payTips) {
        this.payTips = payTips;
    }

    /**
     * 
     * @return
     *     The payTransactions
     */
    public Long getPayTransactions() {
        return payTransactions;
    }

    /**
     * 
     * @param payTransactions
     *     The payTransactions
     */
    public void setPayTransactions(Long payTransactions) {
        this.payTransactions = payTransactions;
    }

    /**
     * 
     * @return
     *     The payAmount
     */
    public BigDecimal getPayAmount() {
        return payAmount;
    }

    /**
     * 
     * @param payAmount
     *     The payAmount
     */
    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

}
