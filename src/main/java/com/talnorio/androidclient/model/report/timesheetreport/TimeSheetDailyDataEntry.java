/*
 * Holds one day of a timesheet report as read from JSON: hours split into regular, overtime,
 * double time and total, the estimated wage for each of those parts and in total, tips, gratuity,
 * sales, the calendar day and a flag for projected data. Every field is exposed and mapped to a
 * JSON key of the same name, and the accessors only read and write them, with no derived values.
 * Nothing here checks that a total equals the sum of its parts, so each figure stays exactly as
 * the server sent it.
 */
package com.talnorio.androidclient.model.report.timesheetreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TimeSheetDailyDataEntry {

    /**
     * Hours and money are both BigDecimal, so sums a caller forms with add keep exact decimal
     * values; a field missing from the response stays null and must be checked before add is
     * called on it.
     */
    @Expose
    @SerializedName("dayOverTimeHours")
    private BigDecimal dayOverTimeHours;
    @Expose
    @SerializedName("dayTotalHours")
    private BigDecimal dayTotalHours;
    @Expose
    @SerializedName("dayEstimatedDoubleTimeWage")
    private BigDecimal dayEstimatedDoubleTimeWage;
    @Expose
    @SerializedName("dayDoubleTimeHours")
    private BigDecimal dayDoubleTimeHours;
    @Expose
    @SerializedName("dayTotalTip")
    private BigDecimal dayTotalTip;
    @Expose
    @SerializedName("dayGratuity")
    private BigDecimal dayGratuity;
    @Expose
    @SerializedName("dayEstimatedOverTimeWage")
    private BigDecimal dayEstimatedOverTimeWage;
    /**
     * The Boolean is boxed, so it has three states: true, false, and null when the key is absent.
     */
    @Expose
    @SerializedName("isProjected")
    private Boolean isProjected;
    @Expose
    @SerializedName("dayTotalEstimatedWage")
    private BigDecimal dayTotalEstimatedWage;
    /**
     * Declared tip is stored apart from total tip, and neither is derived from the other here.
     */
    @Expose
    @SerializedName("dayDeclaredTip")
    private BigDecimal dayDeclaredTip;
    @Expose
    @SerializedName("dayEstimatedRegularWage")
    private BigDecimal dayEstimatedRegularWage;
    @Expose
    @SerializedName("dayTotalSales")
    private BigDecimal dayTotalSales;
    @Expose
    @SerializedName("dayRegularHours")
    private BigDecimal dayRegularHours;
    /**
     * The day stays the raw string and is not parsed into a date here, so sorting or comparing
     * days needs parsing by the caller.
     */
    @Expose
    @SerializedName("calendarDay")
    private String calendarDay;

    public BigDecimal getDayOverTimeHours() {
        return dayOverTimeHours;
    }

    public void setDayOverTimeHours(BigDecimal dayOverTimeHours) {
        this.dayOverTimeHours = dayOverTimeHours;
    }

    public BigDecimal getDayTotalHours() {
        return dayTotalHours;
    }

    public void setDayTotalHours(BigDecimal dayTotalHours) {
        this.dayTotalHours = dayTotalHours;
    }

    public BigDecimal getDayEstimatedDoubleTimeWage() {
        return dayEstimatedDoubleTimeWage;
    }

    public void setDayEstimatedDoubleTimeWage(BigDecimal dayEstimatedDoubleTimeWage) {
        this.dayEstimatedDoubleTimeWage = dayEstimatedDoubleTimeWage;
    }

    public BigDecimal getDayDoubleTimeHours() {
        return dayDoubleTimeHours;
    }

    public void setDayDoubleTimeHours(BigDecimal dayDoubleTimeHours) {
        this.dayDoubleTimeHours = dayDoubleTimeHours;
    }

    public BigDecimal getDayTotalTip() {
        return dayTotalTip;
    }

    public void setDayTotalTip(BigDecimal dayTotalTip) {
        this.dayTotalTip = dayTotalTip;
    }

    public BigDecimal getDayGratuity() {
        return dayGratuity;
    }

    public void setDayGratuity(BigDecimal dayGratuity) {
        this.dayGratuity = dayGratuity;
    }

    public BigDecimal getDayEstimatedOverTimeWage() {
        return dayEstimatedOverTimeWage;
    }

    public void setDayEstimatedOverTimeWage(BigDecimal dayEstimatedOverTimeWage) {
        this.dayEstimatedOverTimeWage = dayEstimatedOverTimeWage;
    }

    public Boolean getProjected() {
        return isProjected;
    }

    public void setProjected(Boolean projected) {
        isProjected = projected;
    }

    public BigDecimal getDayTotalEstimatedWage() {
        return dayTotalEstimatedWage;
    }

    public void setDayTotalEstimatedWage(BigDecimal dayTotalEstimatedWage) {
        this.dayTotalEstimatedWage = dayTotalEstimatedWage;
    }

    public BigDecimal getDayDeclaredTip() {
        return dayDeclaredTip;
    }

    public void setDayDeclaredTip(BigDecimal dayDeclaredTip) {
        this.dayDeclaredTip = dayDeclaredTip;
    }

    public BigDecimal getDayEstimatedRegularWage() {
        return dayEstimatedRegularWage;
    }

    public void setDayEstimatedRegularWage(BigDecimal dayEstimatedRegularWage) {
        this.dayEstimatedRegularWage = dayEstimatedRegularWage;
    }

    public BigDecimal getDayTotalSales() {
        return dayTotalSales;
    }

    public void setDayTotalSales(BigDecimal dayTotalSales) {
        this.dayTotalSales = dayTotalSales;
    }

    public BigDecimal getDayRegularHours() {
        return dayRegularHours;
    }

    public void setDayRegularHours(BigDecimal dayRegularHours) {
        this.dayRegularHours = dayRegularHours;
    }

    public String getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(String calendarDay) {
        this.calendarDay = calendarDay;
    }
}
