/*
 * Stores service charge settings in the short-keyed, string-valued form that is serialized, and
 * converts them to typed values on access. Flags are "1"/"0" strings, id lists are comma-separated
 * strings parsed lazily into cached Long lists, and subtotal bounds are decimal strings read back
 * as BigDecimal, with zero when unset. The id setters write the cached list and its string
 * together so the two stay in step.
 */
package com.talnorio.androidclient.model.servicecharge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.EmailValidator;

/**
 * A model that stores a selection of ServiceCharge settings
 */
public class ServiceChargeMeta implements Serializable {

	@Expose
	@SerializedName("raa")
	private String requireAdminApproval;

	@Expose
	@SerializedName("tags")
	private String tags;

	@Expose
	@SerializedName("ot")
	private String otIds;

	@Expose
	@SerializedName("stgt")
	private String subtotalGreaterThan;

	@Expose
	@SerializedName("stlt")
	private String subtotalLessThan;

	/**
	 * Cache built from otIds on the first getOrderTypeIds call; it has no Expose annotation.
	 */
	private ArrayList<Long> orderTypeIds;

	private ArrayList<Long> tagIds;

	public ServiceChargeMeta() {
	}

	/**
	 * A missing value is stored as "0", and only an exact "1" counts as true.
	 */
	public boolean requireAdminApproval() {
		if (requireAdminApproval == null) {
			requireAdminApproval = "0";
		}
		return requireAdminApproval.equals("1");
	}

	public void setRequireAdminApproval(boolean requireAdminApproval) {
		this.requireAdminApproval = requireAdminApproval ? "1" : "0";
	}

	/**
	 * When otIds is null, a new empty list is returned without being cached, so items added to it
	 * are lost. Example: "3,7" parses once into [3, 7] and later calls return that same list. A
	 * non-numeric part makes Long.valueOf throw NumberFormatException.
	 */
	public ArrayList<Long> getOrderTypeIds() {
		if (otIds == null) {
			return new ArrayList<>();
		}

		if (orderTypeIds == null) {
			orderTypeIds = new ArrayList<>();

			if (!otIds.isEmpty()) {
				for (String id : otIds.split(",")) {
					orderTypeIds.add(Long.valueOf(id));
				}
			}
		}

		return orderTypeIds;
	}

	public void setOrderTypeIds(ArrayList<Long> orderTypeIds) {
		this.orderTypeIds = orderTypeIds;
		this.otIds = EmailValidator.join(orderTypeIds, ",");
	}

	/**
	 * Same lazy parsing and caching as getOrderTypeIds, based on the tags string.
	 */
	public ArrayList<Long> getTagIds() {
		if (tags == null) {
			return new ArrayList<>();
		}

		if (tagIds == null) {
			tagIds = new ArrayList<>();

			if (!tags.isEmpty()) {
				for (String id : tags.split(",")) {
					tagIds.add(Long.valueOf(id));
				}
			}
		}

		return tagIds;
	}

	public void setTagIds(ArrayList<Long> tagIds) {
		this.tagIds = tagIds;
		this.tags = EmailValidator.join(tagIds, ",");
	}

	/**
	 * Null or empty reads as zero; ServiceCharge treats any bound that is not positive as no
	 * limit.
	 */
	public BigDecimal getSubtotalGreaterThan() {
		if (subtotalGreaterThan != null && !subtotalGreaterThan.isEmpty()) {
			return new BigDecimal(subtotalGreaterThan);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * A null argument throws NullPointerException from toString; BigDecimal's string form parses
	 * back exactly in the getter.
	 */
	public void setSubtotalGreaterThan(BigDecimal subtotalGreaterThan) {
		this.subtotalGreaterThan = subtotalGreaterThan.toString();
	}

	public BigDecimal getSubtotalLessThan() {
		if (subtotalLessThan != null && !subtotalLessThan.isEmpty()) {
			return new BigDecimal(subtotalLessThan);
		}

		return BigDecimal.ZERO;
	}

	public void setSubtotalLessThan(BigDecimal subtotalLessThan) {
		this.subtotalLessThan = subtotalLessThan.toString();
	}
}
