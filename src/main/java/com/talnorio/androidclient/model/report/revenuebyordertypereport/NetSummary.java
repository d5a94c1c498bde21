/*
 * Wraps the net part of a range summary: an "all" totals object and a map of Aggregated entries
 * keyed by string, both read from JSON.
 */
package com.talnorio.androidclient.model.report.revenuebyordertypereport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.SummaryTotalsData;

import java.util.HashMap;

@SuppressWarnings("CanBeFinal")
public class NetSummary {

    @Expose
    @SerializedName("all")
    private SummaryTotalsData all;
    /**
     * Starts as an empty map, so a new instance returns an empty map instead of null until the
     * setter replaces it.
     */
    @Expose
    @SerializedName("aggregated")
    private HashMap<String, Aggregated> aggregated = new HashMap<String, Aggregated>();

    /**
     * 
     * @return
     *     The all
     */
    public SummaryTotalsData getAll() {
        return all;
    }

    /**
     * 
     * @param all
     *     The all
     */
    public void setAll(SummaryTotalsData all) {
        this.all = all;
    }

    /**
     * 
     * @return
     *     The aggregated
     */
    public HashMap<String, Aggregated> getAggregated() {
        // Returns the live map itself, so changes made through it alter this object.
        return aggregated;
    }

    /**
     * 
     * @param aggregated
     *     The aggregated
     */
    public void setAggregated(HashMap<String, Aggregated> aggregated) {
        this.aggregated = aggregated;
    }

}
