/*
 * Two String-keyed maps of BigDecimal amounts, one for sales and one for refunds, filled by Gson
 * from the sale and refund keys. TaxSummary uses this type for both its tax-summary and
 * taxable-revenue figures.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.HashMap;

public class TaxData {
    @SerializedName("sale")
    @Expose
    HashMap<String, BigDecimal> sale = new HashMap<String, BigDecimal>();
    
    @SerializedName("refund")
    @Expose
    HashMap<String, BigDecimal> refund = new HashMap<String, BigDecimal>();

    public HashMap<String, BigDecimal> getSale() {
	return sale;
    }

    public void setSale(HashMap<String, BigDecimal> sale) {
	this.sale = sale;
    }

    public HashMap<String, BigDecimal> getRefund() {
	return refund;
    }

    public void setRefund(HashMap<String, BigDecimal> refund) {
	this.refund = refund;
    }
}
