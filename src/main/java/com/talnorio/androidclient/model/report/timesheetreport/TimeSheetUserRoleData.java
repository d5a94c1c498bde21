/*
 * Maps one role block of an employee in the time sheet report JSON: the employee, the role and
 * that role's entries.
 */
package com.talnorio.androidclient.model.report.timesheetreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The time sheet entries of one employee in one role. */
public class TimeSheetUserRoleData {
    @SerializedName("userId")
    @Expose
    private Long userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("roleId")
    @Expose
    private Long roleId;
    @SerializedName("roleName")
    @Expose
    private String roleName;
    /**
     * Starts empty, so a block without an "entries" key gives an empty list rather than null.
     */
    @SerializedName("entries")
    @Expose
    private ArrayList<TimeSheetEntry> entries = new ArrayList<>();

    public Long getUserId() {
        return userId;
    }

    /**
     * userId and userName are the only fields that can be changed after parsing; the role and the
     * entries are read-only here.
     */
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

    public String getRoleName() {
        return roleName;
    }

    public ArrayList<TimeSheetEntry> getEntries() {
        return entries;
    }
}
