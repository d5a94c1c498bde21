/*
 * A store record read from JSON: id, business name and phone, closing hour, marketing message,
 * mid, VAT id, currency, locale text and address. getLocale turns the locale text into a
 * java.util.Locale, falling back to US English.
 */
package com.talnorio.androidclient.model.merchant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.Address;

import java.util.Locale;

public class Store {


	@Expose
	@SerializedName("storeId")
	private Long storeId;

	@Expose
	@SerializedName("businessName")
	private String businessName;

	@Expose
	@SerializedName("businessPhone")
	private String businessPhone;

	@Expose
	@SerializedName("businessCloseHour")
	private String businessCloseHour;

	@Expose
	@SerializedName("marketingMessage")
	private String marketingMessage;

	@Expose
	@SerializedName("mid")
	private String mid;

	@Expose
	@SerializedName("vatId")
	private String vatId;

	@Expose
	@SerializedName("currency")
	private String currency;

	/**
	 * Read by getLocale as language and country separated by an underscore.
	 */
	@Expose
	@SerializedName("locale")
	private String localeText;

	@Expose
	@SerializedName("address")
	private Address address;


	public Long getStoreId() {
		return storeId;
	}


	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}


	public String getBusinessName() {
		return businessName;
	}


	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}


	public String getBusinessPhone() {
		return businessPhone;
	}


	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}


	/**
	 * A null closing hour is stored and returned as "".
	 */
	public String getBusinessCloseHour() {
		if (businessCloseHour == null) {
			businessCloseHour = "";
		}
		return businessCloseHour;
	}


	public void setBusinessCloseHour(String businessCloseHour) {
		this.businessCloseHour = businessCloseHour;
	}


	public String getMarketingMessage() {
		return marketingMessage;
	}


	public void setMarketingMessage(String marketingMessage) {
		this.marketingMessage = marketingMessage;
	}


	public String getMid() {
		return mid;
	}


	public void setMid(String mid) {
		this.mid = mid;
	}


	public String getVatId() {
		return vatId;
	}


	public void setVatId(String vatId) {
		this.vatId = vatId;
	}


	public String getCurrency() {
		return currency;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}


	public String getLocaleText() {
		return localeText;
	}


	public void setLocaleText(String localeText) {
		this.localeText = localeText;
	}


	public Address getAddress() {
		return address;
	}


	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * "fr_CA" gives Locale("fr", "CA"). Null text, or text with no underscore such as "fr", gives
	 * Locale.US. Parts after the second, as in "en_US_x", are ignored.
	 */
	public Locale getLocale() {
		if (localeText != null) {
			String[] localeText = this.localeText.split("_");
			if (localeText.length > 1) {
				return new Locale(localeText[0], localeText[1]);
			}
		}

		return Locale.US;

	}

}
