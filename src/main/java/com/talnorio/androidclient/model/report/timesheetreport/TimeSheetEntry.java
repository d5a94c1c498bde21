/*
 * Represents one clock-in/clock-out shift read from JSON, with tips, gratuity, sales and user and
 * role ids, and also serves as an aggregate that totals a list of shifts. Clock times stay strings
 * and become Dates on demand through DateFormats.parseDateTimeQuietly; isOvertime and sumUpEntries
 * compute worked time into timeWorkedInMS, which getTimeWorkedInMS only reads back. The
 * no-argument constructor sets the zero totals that sumUpEntries adds onto.
 */
package com.talnorio.androidclient.model.report.timesheetreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import unnamed.DateFormats;

public class TimeSheetEntry {

    /**
     * 8 × 3600 × 1000 = 28,800,000 ms; isOvertime compares strictly, so a shift of exactly eight
     * hours is not overtime.
     */
    private static final long OVERTIME_MS = 8 * 3600 * 1000; // 8 hours
    /**
     * Not mapped to JSON; holds the last value computed by calculateTimeWorked or summed by
     * sumUpEntries.
     */
    private Long timeWorkedInMS;

    @Expose
    @SerializedName("totalTip")
    private BigDecimal totalTip;
    @Expose
    @SerializedName("gratuity")
    private BigDecimal gratuity;
    @Expose
    @SerializedName("hoursWorked")
    private String hoursWorked;
    @Expose
    @SerializedName("declaredTip")
    private BigDecimal declaredTip;
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("totalSalesCost")
    private BigDecimal totalSalesCost;
    @Expose
    @SerializedName("clockInTime")
    private String clockInTime;
    @Expose
    @SerializedName("clockOutTime")
    private String clockOutTime;
    @Expose
    @SerializedName("userId")
    private Long userId;
    @Expose
    @SerializedName("roleId")
    private Long roleId;
    @Expose
    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClockInTime() {
        return clockInTime;
    }

    public void setClockInTime(String clockInTime) {
        this.clockInTime = clockInTime;
    }

    public BigDecimal getTotalTip() {
        return totalTip;
    }

    public void setTotalTip(BigDecimal totalTip) {
        this.totalTip = totalTip;
    }

    public BigDecimal getTotalSalesCost() {
        return totalSalesCost;
    }

    public void setTotalSalesCost(BigDecimal totalSalesCost) {
        this.totalSalesCost = totalSalesCost;
    }

    public String getHoursWorked() {
        return hoursWorked;
    }

    public void setHoursWorked(String hoursWorked) {
        this.hoursWorked = hoursWorked;
    }

    public BigDecimal getDeclaredTip() {
        return declaredTip;
    }

    public void setDeclaredTip(BigDecimal declaredTip) {
        this.declaredTip = declaredTip;
    }

    public String getClockOutTime() {
        return clockOutTime;
    }

    public void setClockOutTime(String clockOutTime) {
        this.clockOutTime = clockOutTime;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Date getClockInDate() {
        if(clockInTime!=null) {
            return DateFormats.parseDateTimeQuietly(clockInTime);
        } else {
            return null;
        }
    }

    public Date getClockOutDate() {
        if(clockOutTime!=null) {
            return DateFormats.parseDateTimeQuietly(clockOutTime);
        } else {
            return null;
        }
    }

    public Long getTimeWorkedInMS() {
        return timeWorkedInMS;
    }

    /**
     * Recomputes the worked time on every call and stores it in timeWorkedInMS as a side effect; a
     * 09:00 clock-in and 18:00 clock-out give 32,400,000 ms, above the limit, so the result is
     * true.
     */
    public boolean isOvertime() {
        calculateTimeWorked();
        return timeWorkedInMS>OVERTIME_MS;
    }

    private void calculateTimeWorked() {
        if(getClockOutDate()!=null) {
            timeWorkedInMS = getClockOutDate().getTime() - getClockInDate().getTime();
        } else {
            // With no clock-out the shift is measured up to the current time, so the result grows
            // from one call to the next.
            timeWorkedInMS = new Date().getTime()-getClockInDate().getTime();
        }
    }

    public TimeSheetEntry(){
        timeWorkedInMS = 0L;
        totalTip = BigDecimal.ZERO;
        declaredTip = BigDecimal.ZERO;
        totalSalesCost = BigDecimal.ZERO;
    }

    /**
     * Unlike the no-argument constructor, this leaves timeWorkedInMS and the money totals null, so
     * getTimeWorkedInMS returns null until isOvertime runs.
     */
    public TimeSheetEntry(String clockInTime, String clockOutTime, Long userId, Long roleId, Long id) {
        this.clockInTime = clockInTime;
        this.clockOutTime = clockOutTime;
        this.userId = userId;
        this.roleId = roleId;
        this.id = id;
    }

    /**
     * Adds each entry's freshly computed worked time, total tip, declared tip and sales onto this
     * object's running values; calling it twice with the same list counts those entries twice.
     * Entries of three and five hours add 28,800,000 ms.
     */
    public void sumUpEntries(List<TimeSheetEntry> entries) {
        for(TimeSheetEntry entry : entries) {
            entry.calculateTimeWorked();
            this.timeWorkedInMS += entry.timeWorkedInMS;
            this.totalTip = this.totalTip.add(entry.getTotalTip());
            this.declaredTip = this.declaredTip.add(entry.getDeclaredTip());
            this.totalSalesCost = this.totalSalesCost.add(entry.getTotalSalesCost());
        }
    }

    /**
     * Copies id, clock times, user, role and the three money totals into the given entry;
     * gratuity, hoursWorked, userName and timeWorkedInMS are not copied.
     */
    public void pasteTo(TimeSheetEntry existingEntry) {
        existingEntry.id = this.id;
        existingEntry.clockInTime = this.clockInTime;
        existingEntry.clockOutTime = this.clockOutTime;
        existingEntry.userId = this.userId;
        existingEntry.roleId = this.roleId;
        existingEntry.totalSalesCost = this.totalSalesCost;
        existingEntry.totalTip = this.totalTip;
        existingEntry.declaredTip = this.declaredTip;
    }
}
