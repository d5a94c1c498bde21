/*
 * Holds an employee receipts report with per-employee EmployeeSummaryData rows, an overall total
 * row and per-shift breakdowns, and derives tip and cash figures onto those rows.
 * updateEmployeeTipValues reads the tip-withholding percentage from merchant data held by the
 * talnorio application instance. It writes tipsWithheld, tipsOwed and cashDue onto each row from
 * that row's TimePeriodSummary, so it must run after the rows are loaded.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.SummaryTotalsData;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;

public class EmployeeReport {
    @SerializedName("shiftInfo")
    @Expose
    private ShiftInfo shiftInfo;
    @SerializedName("shifts")
    @Expose
    private ArrayList<EmployeeReportShift> shifts = new ArrayList<EmployeeReportShift>();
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

    public ArrayList<EmployeeReportShift> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<EmployeeReportShift> shifts) {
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
     * Fills tipsWithheld, tipsOwed and cashDue on each employeeSummary entry and on employeeTotal
     * from the current tip setting; an empty list with no employeeTotal leaves everything untouched.
     */
    public void updateEmployeeTipValues() {

        // Converts a percentage to a multiplier by moving the decimal point two places, so 20
        // becomes 0.20. This lookup runs even when there are no rows.
        BigDecimal tipHoldPrcnt = talnorio.getInstance().getAppComponent().getMerchantData().getTipsWithheld().scaleByPowerOfTen(-2);

        // Walks the summary rows by index, then takes one extra step for employeeTotal when it is
        // present, so the total row gets the same treatment.
        for (int i = 0; i < getEmployeeSummary().size() + (getEmployeeTotal() != null ? 1 : 0); i++) {
            EmployeeSummaryData esm1;
            if (i < getEmployeeSummary().size()) esm1 = getEmployeeSummary().get(i);
            else esm1 = getEmployeeTotal();

            // Without a TimePeriodSummary, the row's cashDue is set to zero and its tip fields
            // keep whatever they already held.
            if (esm1.getTimePeriodSummary() != null) {
                SummaryTotalsData std1 = esm1.getTimePeriodSummary().getAll();

                // calculate tips withheld from the total tip
                esm1.setTipsWithheld(std1.getTip().multiply(tipHoldPrcnt));
                // The scale grows with the multiplication; for example, a 50.00 tip at 0.20
                // withholds 10.0000 and leaves 40.0000 owed.
                esm1.setTipsOwed(std1.getTip().subtract(esm1.getTipsWithheld()));

                // Cash collected minus tips owed, so 200.00 collected and 40 owed give 160. A
                // non-null employee gratuity of 5 then brings it to 155.
                esm1.setCashDue(esm1.getTimePeriodSummary().getCash().getTotalCollected().subtract(esm1.getTipsOwed()));
                if (std1.getEmployeeGratuity() != null)
                    esm1.setCashDue(esm1.getCashDue().subtract(std1.getEmployeeGratuity()));
            } else esm1.setCashDue(BigDecimal.ZERO);
        }
    }

}
