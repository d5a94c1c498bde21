/*
 * A single named setting value with a category and a flag marking it as device-specific, exchanged
 * with the server as JSON. Every constructor chains to the four-argument one. Boolean values are
 * stored as the strings "1" or "0". No constructor sets settingType, so it stays null until
 * setSettingType is called.
 */
package com.talnorio.androidclient.model.merchant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppSetting implements Serializable {

	/**
	 * Values meant for settingType, one per settings category.
	 */
	public static final String SETTING_TYPE_PAYMENT = "payment";
	public static final String SETTING_TYPE_GENERAL = "general";
	public static final String SETTING_TYPE_TIP = "tips";
	public static final String SETTING_TYPE_TAX = "tax";
	public static final String SETTING_TYPE_RECEIPT = "receipts";
	public static final String SETTING_TYPE_LOYALTY = "loyalty";
	public static final String SETTING_TYPE_HARDWARE = "hardware";
	public static final String SETTING_TYPE_HOUSE_ACCOUNT = "houseAccount";
	public static final String SETTING_TYPE_STORE_CREDIT = "storecredit";

	/**
	 * String encoding used when a boolean setting value is passed to a constructor.
	 */
	private static final String BOOL_TRUE_VALUE = "1";
	private static final String BOOL_FALSE_VALUE = "0";

	@Expose
	@SerializedName("paramName")
	private String paramName;
	@Expose
	@SerializedName("paramValue")
	private String paramValue;
	@Expose
	@SerializedName("settingType")
	private String settingType;
	@Expose
	@SerializedName("isDeviceSpecific")
	private Boolean isDeviceSpecific;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) { this.paramValue = paramValue; }

	public String getSettingType() {
		return settingType;
	}

	public void setSettingType(String settingType) {
		this.settingType = settingType;
	}

	public Boolean getDeviceSpecific() { return isDeviceSpecific; }

	public void setDeviceSpecific(Boolean deviceSpecific) { isDeviceSpecific = deviceSpecific; }

	/**
	 * Sets isDeviceSpecific to false, not null.
	 */
	public AppSetting(String settingName, String settingValue) {
		this(settingName, settingValue, false);
	}

	public AppSetting(String settingName, boolean settingValue) {
		this(settingName, settingValue, false);
	}

	/**
	 * true is stored as "1" and false as "0"; the value is then a plain string like any other.
	 */
	public AppSetting(String settingName, boolean settingValue, Boolean isDeviceSpecific) {
		this(settingName, settingValue ? BOOL_TRUE_VALUE : BOOL_FALSE_VALUE, isDeviceSpecific);
	}

	public AppSetting(String settingName, String settingValue, Boolean isDeviceSpecific) {
		this.paramName = settingName;
		this.paramValue = settingValue;
		this.isDeviceSpecific = isDeviceSpecific;
	}

}
