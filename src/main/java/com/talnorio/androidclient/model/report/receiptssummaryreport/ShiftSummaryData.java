/*
 * Pairs one shift's ShiftInfo with its TimePeriodSummary totals, forming one element of the shifts
 * list in SummaryData. Gson fills both from the rangeSummary and shiftInfo keys, and either stays
 * null when its key is absent.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;

public class ShiftSummaryData {

    @SerializedName("rangeSummary")
    @Expose
    private TimePeriodSummary rangeSummary;
    
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;

    public TimePeriodSummary getRangeSummary() {
	return rangeSummary;
    }

    public void setRangeSummary(TimePeriodSummary rangeSummary) {
	this.rangeSummary = rangeSummary;
    }

    public ShiftInfo getShiftInfo() {
	return shiftInfo;
    }

    public void setShiftInfo(ShiftInfo shiftInfo) {
	this.shiftInfo = shiftInfo;
    }
}
