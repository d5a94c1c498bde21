/*
 * Holds a category sales report as Gson reads it: per-category CategorySummary values keyed by
 * string, the report's ShiftInfo, tax names and a list of per-shift breakdowns.
 * CategoryReportShift.convertToCategoryReport also builds instances from a single shift.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryReport {
    @SerializedName("categorySummary")
    @Expose
    private HashMap<String, CategorySummary> categorySummary;
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;
    /**
     * This has no initializer, so it stays null when the JSON has no "shifts" key, unlike
     * taxNames, which starts as an empty list.
     */
    @SerializedName("shifts")
    @Expose
    private ArrayList<CategoryReportShift> shifts;
    @SerializedName("taxNames")
    @Expose
    private ArrayList<String> taxNames = new ArrayList<String>();

    public ShiftInfo getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(ShiftInfo shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    public ArrayList<String> getTaxNames() {
        return taxNames;
    }

    public void setTaxNames(ArrayList<String> taxNames) {
        this.taxNames = taxNames;
    }

    public ArrayList<CategoryReportShift> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<CategoryReportShift> shifts) {
        this.shifts = shifts;
    }

    /**
     * Returns the stored map itself, so edits made through it change this report.
     */
    public HashMap<String, CategorySummary> getCategorySummary() {
        return categorySummary;
    }

    public void setCategorySummary(HashMap<String, CategorySummary> categorySummary) {
        this.categorySummary = categorySummary;
    }
}
