/*
 * Top of the revenue-by-order-type response: rangeSummary leads to NetSummary, then to its
 * Aggregated map and OrderTypeData, so callers walk getRangeSummary().getNetSummary() downward,
 * null-checking each step.
 */
package com.talnorio.androidclient.model.report.revenuebyordertypereport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SummaryData {

    @Expose
    @SerializedName("rangeSummary")
    private RangeSummary rangeSummary;

    /**
     * 
     * @return
     *     The rangeSummary
     */
    public RangeSummary getRangeSummary() {
        return rangeSummary;
    }

    /**
     * 
     * @param rangeSummary
     *     The rangeSummary
     */
    public void setRangeSummary(RangeSummary rangeSummary) {
        this.rangeSummary = rangeSummary;
    }

}
