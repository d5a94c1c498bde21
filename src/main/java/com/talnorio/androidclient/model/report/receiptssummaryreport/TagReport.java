/*
 * Per-tag totals in a String-keyed map, optionally tied to one ShiftInfo, with a shifts list whose
 * elements are TagReports of their own.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class TagReport {

    /**
     * Has no setter, and getTagSummary hands out this same map, so callers that modify the
     * returned map change the report.
     */
    @SerializedName("tagSummary")
    @Expose
    private final HashMap<String, TagSummary> tagSummary = new HashMap<String, TagSummary>();
    
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;
    
    /**
     * Each element nests a full TagReport, so one report can hold a child per shift, each with its
     * own shiftInfo and tagSummary map.
     */
    @SerializedName("shifts")
    @Expose
    private ArrayList<TagReport> shifts = new ArrayList<TagReport>();

    public HashMap<String, TagSummary> getTagSummary() {
	return tagSummary;
    }

    public ShiftInfo getShiftInfo() {
	return shiftInfo;
    }

    public void setShiftInfo(ShiftInfo shiftInfo) {
	this.shiftInfo = shiftInfo;
    }

    public ArrayList<TagReport> getShifts() {
	return shifts;
    }

    public void setShifts(ArrayList<TagReport> shifts) {
	this.shifts = shifts;
    }
}
