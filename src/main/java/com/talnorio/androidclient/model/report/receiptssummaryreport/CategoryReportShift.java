/*
 * Holds one shift's slice of a category report, with the same keys as CategoryReport except that
 * "shifts" is read as a string. convertToCategoryReport turns it into a CategoryReport carrying
 * the shift's ShiftInfo, tax names and category map.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryReportShift {
    @SerializedName("categorySummary")
    @Expose
    private HashMap<String, CategorySummary> categorySummary;
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;
    /**
     * This is a string here, while CategoryReport reads the same key as a list of shifts.
     */
    @SerializedName("shifts")
    @Expose
    private String shifts;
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

    public String getShifts() {
        return shifts;
    }

    public void setShifts(String shifts) {
        this.shifts = shifts;
    }

    public HashMap<String, CategorySummary> getCategorySummary() {
        return categorySummary;
    }

    public void setCategorySummary(HashMap<String, CategorySummary> categorySummary) {
        this.categorySummary = categorySummary;
    }


    /**
     * Passes along the same list and map objects rather than copies, so edits through either
     * report show in both. The shifts string is dropped, and the new report's shifts list stays
     * null.
     */
    public CategoryReport convertToCategoryReport() {
        CategoryReport cr = new CategoryReport();
        cr.setShiftInfo(this.getShiftInfo());
        cr.setTaxNames(this.getTaxNames());
        cr.setCategorySummary(this.getCategorySummary());
        return cr;
    }
}
