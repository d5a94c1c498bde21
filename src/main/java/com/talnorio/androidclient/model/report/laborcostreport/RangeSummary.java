/*
 * Holds the totals for the whole requested range as Gson maps them: SummaryTotalsData under "all"
 * and a LaborCost block. Either one stays null when its key is absent.
 */
package com.talnorio.androidclient.model.report.laborcostreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.SummaryTotalsData;

public class RangeSummary {

    @Expose
    @SerializedName("all")
    private SummaryTotalsData all;
    /**
     * Uses the same LaborCost type as each DailySummary, so range and daily labor figures share
     * one shape.
     */
    @Expose
    @SerializedName("laborCost")
    private LaborCost laborCost;


    /**
     * @return The all
     */
    public SummaryTotalsData getAll() {
        return all;
    }

    /**
     * @param all The all
     */
    public void setAll(SummaryTotalsData all) {
        this.all = all;
    }

    /**
     * @return The laborCost
     */
    public LaborCost getLaborCost() {
        return laborCost;
    }

    /**
     * @param laborCost The laborCost
     */
    public void setLaborCost(LaborCost laborCost) {
        this.laborCost = laborCost;
    }
}
