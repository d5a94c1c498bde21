package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Splits order totals into sale and refund parts of the same shape. Either part is null when its
 * key is missing from the response.
 */
public class OrderSummary {

    @Expose
    @SerializedName("sale")
    private OrderSummaryCategory sale;
    @Expose
    @SerializedName("refund")
    private OrderSummaryCategory refund;

    /**
     * 
     * @return
     *     The sale
     */
    public OrderSummaryCategory getSale() {
        return sale;
    }

    /**
     * 
     * @param sale
     *     The sale
     */
    public void setSale(OrderSummaryCategory sale) {
        this.sale = sale;
    }

    /**
     * 
     * @return
     *     The refund
     */
    public OrderSummaryCategory getRefund() {
        return refund;
    }

    /**
     * 
     * @param refund
     *     The refund
     */
    public void setRefund(OrderSummaryCategory refund) {
        this.refund = refund;
    }

}
