package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Same sale/refund split as OrderSummary, but each side holds a PaymentCardCategory per card
 * brand. Either side is null when its key is absent.
 */
public class PaymentCardSummary {

    @Expose
    @SerializedName("sale")
    private PaymentCardCategory sale;
    @Expose
    @SerializedName("refund")
    private PaymentCardCategory refund;

    /**
     * 
     * @return
     *     The sale
     */
    public PaymentCardCategory getSale() {
        return sale;
    }

    /**
     * 
     * @param sale
     *     The sale
     */
    public void setSale(PaymentCardCategory sale) {
        this.sale = sale;
    }

    /**
     * 
     * @return
     *     The refund
     */
    public PaymentCardCategory getRefund() {
        return refund;
    }

    /**
     * 
     * @param refund
     *     The refund
     */
    public void setRefund(PaymentCardCategory refund) {
        this.refund = refund;
    }

}
