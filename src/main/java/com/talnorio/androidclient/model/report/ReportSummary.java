/*
 * Bundles the sub-reports of one summary: shift data, employee, category, tag, service charge, a
 * time-period summary and void entries. Every field starts null and is filled independently
 * through its setter; nothing here combines, checks or derives values across the parts. Callers
 * must therefore handle any part that was never set, and the getters and setters pass the list
 * fields by reference.
 */
package com.talnorio.androidclient.model.report;

import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategoryReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ServiceChargeReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ShiftInfo;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TagReport;
import com.talnorio.androidclient.model.report.voidreport.VoidReportEntry;

import java.util.ArrayList;
import java.util.List;

//A wrapper class to wrap all sub-reports together.
public class ReportSummary {
    
    /**
     * A single shift sits beside the shifts list and shiftIndex; no code here keeps them
     * consistent, and shiftIndex is never checked against the size of shifts.
     */
    private ShiftInfo shiftInfo;
    private ArrayList<ShiftInfo> shifts;
    private EmployeeReport employeeReport;
    private CategoryReport categoryReport;
    private TagReport tagReport;
    private ServiceChargeReport serviceChargeReport;
    /**
     * Typed as TimePeriodSummary from the labor cost report package, not as a class from this
     * package.
     */
    private TimePeriodSummary summaryReport;
    private List<VoidReportEntry> voidReportEntries;
    /**
     * Boxed, so it stays null until set; unboxing it while null throws.
     */
    private Integer shiftIndex;

    public Integer getShiftIndex() {
        return shiftIndex;
    }

    public void setShiftIndex(Integer shiftIndex) {
        this.shiftIndex = shiftIndex;
    }

    public EmployeeReport getEmployeeReport() { return employeeReport; }

    public void setEmployeeReport(EmployeeReport employeeReport) { this.employeeReport = employeeReport; }

    public CategoryReport getCategoryReport() { return categoryReport; }

    public void setCategoryReport(CategoryReport categoryReport) { this.categoryReport = categoryReport; }

    public TagReport getTagReport() { return tagReport; }

    public void setTagReport(TagReport tagReport) { this.tagReport = tagReport; }

    public ServiceChargeReport getServiceChargeReport() { return serviceChargeReport; }

    public void setServiceChargeReport(ServiceChargeReport serviceChargeReport) { this.serviceChargeReport = serviceChargeReport; }

    public ShiftInfo getShiftInfo() { return shiftInfo; }

    public void setShiftInfo(ShiftInfo shiftInfo) { this.shiftInfo = shiftInfo; }

    /**
     * Returns the stored list itself, so a caller that adds or removes shifts changes this
     * summary.
     */
    public ArrayList<ShiftInfo> getShifts() { return shifts; }

    public void setShifts(ArrayList<ShiftInfo> shifts) { this.shifts = shifts; }

    public TimePeriodSummary getSummaryReport() { return summaryReport; }

    public void setSummaryReport(TimePeriodSummary summaryReport) { this.summaryReport = summaryReport;}

    public List<VoidReportEntry> getVoidReportEntries() {return voidReportEntries;}

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setVoidReportEntries(List<VoidReportEntry> voidReportEntries) {this.voidReportEntries = voidReportEntries;}

}
