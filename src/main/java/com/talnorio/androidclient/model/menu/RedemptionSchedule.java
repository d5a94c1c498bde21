/*
 * Describes a day-of-week time window for redemption, kept as the strings received from JSON. The
 * hour getters rewrite their stored value into an hours-minutes-seconds form, so each value is
 * normalised in place the first time it is read.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedemptionSchedule implements Serializable {

	@Expose
	@SerializedName("startTime")
	private String startTime;
	
	@Expose
	@SerializedName("endTime")
	private String endTime;
	
	@Expose
	@SerializedName("dayOfWeek")
	private String dayOfWeek;
	
	@Expose
	@SerializedName("startHour")
	private String startHour;
	
	@Expose
	@SerializedName("endHour")
	private String endHour;
	
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	/**
	 * Null or empty becomes "00:00:00". A value shorter than six characters gets seconds added, so
	 * "09:30" becomes "09:30:00".
	 */
	public String getStartHour() {
        if(startHour == null || startHour.length() == 0){
            startHour = "00:00:00";
        }
        if(startHour.length() < 6){
            startHour += ":00";
        }
		return startHour;
	}
	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}
	/**
	 * Null or empty becomes "23:59:59". Longer values have their last three characters forced to
	 * ":59", so "17:30:00" becomes "17:30:59". Shorter values are extended, so "17:30" becomes
	 * "17:30:59", which covers the whole final minute.
	 */
	public String getEndHour() {
        if(endHour == null || endHour.length() == 0){
            endHour = "23:59:59";
        }
        if(endHour.length() > 6){
            if(!endHour.endsWith(":59")){
                endHour = endHour.substring(0,endHour.length() - 3) + ":59";
            }
        }
        else{
            endHour += ":59";
        }
		return endHour;
	}
	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}
	
}
