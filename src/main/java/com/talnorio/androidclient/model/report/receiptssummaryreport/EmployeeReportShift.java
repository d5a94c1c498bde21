/*
 * Holds one shift's slice of an employee report, with the same keys as EmployeeReport except that
 * "shifts" is read as a string. convertToEmployeeReport turns it into an EmployeeReport carrying
 * the shift's ShiftInfo, total row and summary rows.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmployeeReportShift {
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;
    /**
     * This is a string here, whereas EmployeeReport reads the same key as a list of
     * EmployeeReportShift.
     */
    @SerializedName("shifts")
    @Expose
    private String shifts;
    @SerializedName("employeeTotal")
    @Expose
    private EmployeeSummaryData employeeTotal;
    @SerializedName("employeeSummary")
    @Expose
    private ArrayList<EmployeeSummaryData> employeeSummary = new ArrayList<EmployeeSummaryData>();

    public ShiftInfo getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(ShiftInfo shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    public String getShifts() {
        return shifts;
    }

    public void setShifts(String shifts) {
        this.shifts = shifts;
    }


    public EmployeeSummaryData getEmployeeTotal() {
        return employeeTotal;
    }

    public void setEmployeeTotal(EmployeeSummaryData employeeTotal) {
        this.employeeTotal = employeeTotal;
    }

    public ArrayList<EmployeeSummaryData> getEmployeeSummary() {
        return employeeSummary;
    }

    public void setEmployeeSummary(ArrayList<EmployeeSummaryData> employeeSummary) {
        this.employeeSummary = employeeSummary;
    }


    /**
     * Hands over the same row objects rather than copies, so running updateEmployeeTipValues on
     * the result also writes into this shift's rows. The shifts string is not carried over, and
     * the new report's shifts list stays empty.
     */
    public EmployeeReport convertToEmployeeReport() {
        EmployeeReport cr = new EmployeeReport();
        cr.setShiftInfo(this.getShiftInfo());
        cr.setEmployeeTotal(this.getEmployeeTotal());
        cr.setEmployeeSummary(this.getEmployeeSummary());
        return cr;
    }

}
