/*
 * Top-level receipts summary model that Gson fills from the matching JSON keys. It holds overall
 * TimePeriodSummary totals for the requested range, an IncludedReports object, and a per-shift
 * breakdown as ShiftSummaryData elements.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;

import java.util.ArrayList;

public class SummaryData {

    @SerializedName("rangeSummary")
    @Expose
    private TimePeriodSummary rangeSummary;
    
    @SerializedName("includedReports")
    @Expose
    private IncludedReports includedReports;
    
    /**
     * Starts as an empty list, so when Gson builds the object through the no-argument constructor
     * and the shifts key is absent, callers get an empty list rather than null. An explicit JSON
     * null still replaces it with null.
     */
    @SerializedName("shifts")
    @Expose
    private ArrayList<ShiftSummaryData> shifts = new ArrayList<ShiftSummaryData>();

    public TimePeriodSummary getRangeSummary() {
	return rangeSummary;
    }

    public void setRangeSummary(TimePeriodSummary rangeSummary) {
	this.rangeSummary = rangeSummary;
    }

    public IncludedReports getIncludedReports() {
	return includedReports;
    }

    public void setIncludedReports(IncludedReports includedReports) {
	this.includedReports = includedReports;
    }

    public ArrayList<ShiftSummaryData> getShifts() {
	return shifts;
    }

    public void setShifts(ArrayList<ShiftSummaryData> shifts) {
	this.shifts = shifts;
    }
}
