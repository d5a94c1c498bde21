/*
 * Holds the netSummary object of the JSON response, the step between SummaryData and NetSummary;
 * the field stays null when that key is absent.
 */
package com.talnorio.androidclient.model.report.revenuebyordertypereport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RangeSummary {

    @Expose
    @SerializedName("netSummary")
    private NetSummary netSummary;

    /**
     * 
     * @return
     *     The netSummary
     */
    public NetSummary getNetSummary() {
        return netSummary;
    }

    /**
     * 
     * @param netSummary
     *     The netSummary
     */
    public void setNetSummary(NetSummary netSummary) {
        this.netSummary = netSummary;
    }

}
