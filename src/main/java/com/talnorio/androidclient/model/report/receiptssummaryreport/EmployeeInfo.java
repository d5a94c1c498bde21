/*
 * Holds one employee's id, name, guest average and TimePeriodSummary as read from JSON, and
 * derives the cash the employee owes from that summary. The constructor builds it from a Long id,
 * which it stores as text.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;

import java.math.BigDecimal;

public class EmployeeInfo {
    @SerializedName("employeeId")
    @Expose
    private String employeeId;
    @SerializedName("employeeName")
    @Expose
    private String employeeName;

    @SerializedName("timePeriodSummary")
    @Expose
    private TimePeriodSummary timePeriodSummary;

    /**
     * Unlike the other keys here, this JSON key starts with a capital letter and must match
     * exactly.
     */
    @SerializedName("GuestsPerReceipt")
    @Expose
    private BigDecimal guestsPerReceipt;

    public BigDecimal getGuestsPerReceipt() {
        return guestsPerReceipt;
    }

    public void setGuestsPerReceipt(BigDecimal guestsPerReceipt) {
        this.guestsPerReceipt = guestsPerReceipt;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * Turns the id into a string by concatenation, so 42 becomes "42" and a null id becomes the
     * text "null".
     */
    public EmployeeInfo(String employeeName, Long employeeId) {
        this.setEmployeeId(employeeId + "");
        this.setEmployeeName(employeeName);
    }

    public TimePeriodSummary getTimePeriodSummary() {
        return timePeriodSummary;
    }

    public void setTimePeriodSummary(TimePeriodSummary timePeriodSummary) {
        this.timePeriodSummary = timePeriodSummary;
    }

    /**
     * Returns cash collected minus all tips minus all gratuity from the summary; for example, 100
     * collected, 15 tip and 5 gratuity give 80. With no summary it returns zero.
     */
    public BigDecimal getCashDue() {
        if (timePeriodSummary != null) {
            return timePeriodSummary.getCash().getTotalCollected().subtract(timePeriodSummary.getAll().getTip()).subtract(timePeriodSummary.getAll().getGratuity());
        }
        return BigDecimal.ZERO;
    }
}
