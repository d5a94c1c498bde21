package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Each receipt type arrives as an object holding "counts", not as a bare number. counts is null if
 * that key is absent.
 */
public class ReceiptTypeCount {

    @Expose
    @SerializedName("counts")
    private Long counts;

    /**
     * 
     * @return
     *     The counts
     */
    public Long getCounts() {
        return counts;
    }

    /**
     * 
     * @param counts
     *     The counts
     */
    public void setCounts(Long counts) {
        this.counts = counts;
    }

}
