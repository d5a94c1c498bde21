/*
 * Maps one employee entry of the time sheet report JSON. userRoleData starts as an empty list, so
 * an entry without that key yields no roles rather than a null list.
 */
package com.talnorio.androidclient.model.report.timesheetreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One employee of the time sheet report with a row per role worked. */
public class TimeSheetUser {
    @SerializedName("userId")
    @Expose
    private Long userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userRoleData")
    @Expose
    private ArrayList<TimeSheetUserRoleData> userRoleData = new ArrayList<>();

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public ArrayList<TimeSheetUserRoleData> getUserRoleData() {
        return userRoleData;
    }
}
