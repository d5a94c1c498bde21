/*
 * Carries a labor cost configuration read from JSON: an id, the hour counts at which daily
 * overtime, daily double time and weekly overtime begin, and a work start day of week. The class
 * only stores and returns these values; nothing in it compares hours against them or checks that
 * the thresholds come in any order. Every field is a boxed type, so a key missing from the
 * response leaves it null.
 */
package com.talnorio.androidclient.model.report.timesheetreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

@SuppressWarnings("CanBeFinal")
public class LaborCostSetting {

    /**
     * Hour thresholds are BigDecimal, so a fractional limit such as 7.5 hours keeps its exact
     * value instead of passing through a double.
     */
    @Expose
    @SerializedName("weekOverTimeBeginHours")
    private BigDecimal weekOverTimeBeginHours;
    @Expose
    @SerializedName("id")
    private Long id;
    /**
     * The start day is held as a BigDecimal like the hour values, so a caller needing a whole day
     * number has to convert it, for example with intValue.
     */
    @Expose
    @SerializedName("workStartDayOfWeek")
    private BigDecimal workStartDayOfWeek;
    /**
     * Double-time and overtime thresholds are independent values; any rule that one starts after
     * the other has to be checked where they are used.
     */
    @Expose
    @SerializedName("dayDoubleTimeBeginHours")
    private BigDecimal dayDoubleTimeBeginHours;
    @Expose
    @SerializedName("dayOverTimeBeginHours")
    private BigDecimal dayOverTimeBeginHours;

    /**
     * 
     * @return
     *     The weekOverTimeBeginHours
     */
    public BigDecimal getWeekOverTimeBeginHours() {
        return weekOverTimeBeginHours;
    }

    /**
     * 
     * @param weekOverTimeBeginHours
     *     The weekOverTimeBeginHours
     */
    public void setWeekOverTimeBeginHours(BigDecimal weekOverTimeBeginHours) {
        this.weekOverTimeBeginHours = weekOverTimeBeginHours;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Long getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The workStartDayOfWeek
     */
    public BigDecimal getWorkStartDayOfWeek() {
        return workStartDayOfWeek;
    }

    /**
     * 
     * @param workStartDayOfWeek
     *     The workStartDayOfWeek
     */
    public void setWorkStartDayOfWeek(BigDecimal workStartDayOfWeek) {
        this.workStartDayOfWeek = workStartDayOfWeek;
    }

    /**
     * 
     * @return
     *     The dayDoubleTimeBeginHours
     */
    public BigDecimal getDayDoubleTimeBeginHours() {
        return dayDoubleTimeBeginHours;
    }

    /**
     * 
     * @param dayDoubleTimeBeginHours
     *     The dayDoubleTimeBeginHours
     */
    public void setDayDoubleTimeBeginHours(BigDecimal dayDoubleTimeBeginHours) {
        this.dayDoubleTimeBeginHours = dayDoubleTimeBeginHours;
    }

    /**
     * 
     * @return
     *     The dayOverTimeBeginHours
     */
    public BigDecimal getDayOverTimeBeginHours() {
        return dayOverTimeBeginHours;
    }

    /**
     * 
     * @param dayOverTimeBeginHours
     *     The dayOverTimeBeginHours
     */
    public void setDayOverTimeBeginHours(BigDecimal dayOverTimeBeginHours) {
        this.dayOverTimeBeginHours = dayOverTimeBeginHours;
    }

}
