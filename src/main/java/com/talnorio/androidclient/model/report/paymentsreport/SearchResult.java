/*
 * Holds one page of payment search output as Gson maps it from JSON: a list of BaseTransactionInfo
 * entries under "results" and a separate "numResults" count.
 */
package com.talnorio.androidclient.model.report.paymentsreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.util.ArrayList;

public class SearchResult {
    /**
     * This count is read from its own key and is never computed from results, so it is independent
     * of results.size().
     */
    @SerializedName("numResults")
    @Expose
    private Long numResults;
    @SerializedName("results")
    @Expose
    private ArrayList<BaseTransactionInfo> results = new ArrayList<BaseTransactionInfo>();

    public ArrayList<BaseTransactionInfo> getResults() {
        return results;
    }

    public void setResults(ArrayList<BaseTransactionInfo> results) {
        this.results = results;
    }

    public Long getNumResults() {
        return numResults;
    }

    public void setNumResults(Long numResults) {
        this.numResults = numResults;
    }
}
