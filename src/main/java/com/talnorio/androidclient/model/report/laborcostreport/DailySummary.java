/*
 * Holds one day of report data as Gson maps it from JSON: a day string, a LaborCost block and a
 * TimePeriodSummary block. getSaleAmount reads the day's sales from the net revenue in the period
 * summary's "all" totals.
 */
package com.talnorio.androidclient.model.report.laborcostreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DailySummary {

    @Expose
    @SerializedName("calendarDay")
    private String calendarDay;
    @Expose
    @SerializedName("laborCost")
    private LaborCost laborCost;
    @Expose
    @SerializedName("timePeriodSummary")
    private TimePeriodSummary timePeriodSummary;


    public TimePeriodSummary getTimePeriodSummary() {
        return timePeriodSummary;
    }

    public void setTimePeriodSummary(TimePeriodSummary timePeriodSummary) {
        this.timePeriodSummary = timePeriodSummary;
    }

    /**
     * @return The calendarDay
     */
    public String getCalendarDay() {
        return calendarDay;
    }

    /**
     * @param calendarDay The calendarDay
     */
    public void setCalendarDay(String calendarDay) {
        this.calendarDay = calendarDay;
    }

    /**
     * @return The laborCost
     */
    public LaborCost getLaborCost() {
        return laborCost;
    }

    /**
     * @param laborCost The laborCost
     */
    public void setLaborCost(LaborCost laborCost) {
        this.laborCost = laborCost;
    }

    /**
     * Falls back to BigDecimal.ZERO when the period summary or its "all" totals are missing, so a
     * day with no sales block counts as zero. Otherwise it returns the net revenue as given.
     */
    public BigDecimal getSaleAmount() {
        BigDecimal saleAmount = BigDecimal.ZERO;
        if(getTimePeriodSummary() != null && getTimePeriodSummary().getAll() != null) {
            saleAmount = getTimePeriodSummary().getAll().getNetRevenue();
        }
        return saleAmount;
    }
}
