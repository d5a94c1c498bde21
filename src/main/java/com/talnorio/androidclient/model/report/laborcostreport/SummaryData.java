/*
 * Forms the top-level body of a labor cost report: one RangeSummary for the whole range plus a map
 * of DailySummary objects keyed by string.
 */
package com.talnorio.androidclient.model.report.laborcostreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SummaryData {

    @Expose
    @SerializedName("rangeSummary")
    private RangeSummary rangeSummary;

    @Expose
    @SerializedName("dailySummary")
    private HashMap<String, DailySummary> dailySummary;

    /**
     * Gson calls this no-argument constructor, so the map stays empty rather than null when the
     * JSON has no dailySummary key.
     */
    public SummaryData() {
        dailySummary = new HashMap<String, DailySummary>();
    }

    /**
     * @return The rangeSummary
     */
    public RangeSummary getRangeSummary() {
        return rangeSummary;
    }

    /**
     * @param rangeSummary The rangeSummary
     */
    public void setRangeSummary(RangeSummary rangeSummary) {
        this.rangeSummary = rangeSummary;
    }

    /**
     * @return The dailySummary
     */
    public HashMap<String, DailySummary> getDailySummary() {
        return dailySummary;
    }

    /**
     * @param dailySummary The dailySummary
     */
    public void setDailySummary(HashMap <String, DailySummary> dailySummary) {
        // Replaces the map by reference and accepts null.
        this.dailySummary = dailySummary;
    }

}
