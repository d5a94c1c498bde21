/*
 * Holds one shift's record as Gson reads it from the JSON keys named in each @SerializedName, and
 * turns it into a localized label through toString(Context). Times arrive as strings; the label
 * method parses and re-formats them with DateFormats helpers, then fills an app string resource
 * chosen by whether the shift has a closing time and a number.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;

import unnamed.DateFormats;

public class ShiftInfo {

    @SerializedName("id")
    @Expose
    private Long id;
    
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives (string, number, map or list),
     * and callers must check the runtime type before using it.
     */
    @SerializedName("createOn")
    @Expose
    private Object createOn;
    
    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    
    @SerializedName("shiftClosedBy")
    @Expose
    private Long shiftClosedBy;
    
    @SerializedName("shiftClosedTime")
    @Expose
    private String shiftClosedTime;
    
    @SerializedName("shiftClosedUser")
    @Expose
    private String shiftClosedUser;
    
    @SerializedName("shiftNo")
    @Expose
    private Long shiftNo;
    
    @SerializedName("shiftOpenUser")
    @Expose
    private String shiftOpenUser;
    
    @SerializedName("shiftOpenedBy")
    @Expose
    private Long shiftOpenedBy;
    
    @SerializedName("shiftOpenedTime")
    @Expose
    private String shiftOpenedTime;
    
    @SerializedName("storeId")
    @Expose
    private Long storeId;

    public String getShiftOpenUser() {
	return shiftOpenUser;
    }

    public void setShiftOpenUser(String shiftOpenUser) {
	this.shiftOpenUser = shiftOpenUser;
    }

    public Boolean getDeleted() {
	return deleted;
    }

    public void setDeleted(Boolean deleted) {
	this.deleted = deleted;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public String getShiftClosedTime() {
	return shiftClosedTime;
    }

    public void setShiftClosedTime(String shiftClosedTime) {
	this.shiftClosedTime = shiftClosedTime;
    }

    public Long getShiftOpenedBy() {
	return shiftOpenedBy;
    }

    public void setShiftOpenedBy(Long shiftOpenedBy) {
	this.shiftOpenedBy = shiftOpenedBy;
    }

    public String getShiftClosedUser() {
	return shiftClosedUser;
    }

    public void setShiftClosedUser(String shiftClosedUser) {
	this.shiftClosedUser = shiftClosedUser;
    }

    public String getShiftOpenedTime() {
	return shiftOpenedTime;
    }

    public void setShiftOpenedTime(String shiftOpenedTime) {
	this.shiftOpenedTime = shiftOpenedTime;
    }

    public Long getStoreId() {
	return storeId;
    }

    public void setStoreId(Long storeId) {
	this.storeId = storeId;
    }

    public Object getCreateOn() {
	return createOn;
    }

    public void setCreateOn(Object createOn) {
	this.createOn = createOn;
    }

    public Long getShiftClosedBy() {
	return shiftClosedBy;
    }

    public void setShiftClosedBy(Long shiftClosedBy) {
	this.shiftClosedBy = shiftClosedBy;
    }

    public Long getShiftNo() {
	return shiftNo;
    }

    public void setShiftNo(Long shiftNo) {
	this.shiftNo = shiftNo;
    }

    /**
     * Picks one of three labels. An open shift (shiftClosedTime null) gives ShiftPrintCurrent
     * filled with the start time. A closed shift with a shiftNo gives ShiftPrintNumber filled with
     * number, start and end. A closed shift without a number gives the plain AllDay text. This
     * overloads rather than overrides Object.toString, so string concatenation never calls it, and
     * it needs a Context to read the resources.
     */
    public String toString(Context context) {
	String start = DateFormats.formatTime(DateFormats.parseDateTimeQuietly(shiftOpenedTime));
	if (shiftClosedTime == null) {
	    return String.format(context.getString(R.string.ShiftPrintCurrent), start);
	} else {
	    String end = DateFormats.formatTime(DateFormats.parseDateTimeQuietly(shiftClosedTime));
	    String ret;
	    // A closed shift with shiftNo 3 yields the ShiftPrintNumber pattern with arguments (3,
	    // start, end), so that resource's placeholders must match this order and count.
	    if (shiftNo != null) {
		ret = String.format(context.getString(R.string.ShiftPrintNumber), shiftNo, start, end);
	    } else {
		ret = context.getString(R.string.AllDay);
	    }
	    return ret;
	}
    }
}
