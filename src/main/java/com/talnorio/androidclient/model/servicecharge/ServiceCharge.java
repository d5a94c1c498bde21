/*
 * Holds one order service charge, serialized under gratuity-named JSON keys, and decides whether
 * it applies automatically to an order. shouldApplyToOrder runs the automatic flag, channel, guest
 * minimum, subtotal bounds and order types checks in that order, then the tag check. Order type
 * and tag ids live as strings in the ServiceChargeMeta and are resolved against the shared
 * talnorio instance's menu registry and order manager. clone and pasteTo give the copy fresh tax
 * setting clones and a fresh meta object, so list edits on the copy do not reach the original.
 */
package com.talnorio.androidclient.model.servicecharge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.tax.TaxSetting;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.EmailValidator;

/**
 * A model to store the order service charge; its serialized fields are named "gratuity".
 */
public class ServiceCharge implements Serializable, Cloneable {

	/**
	 * Charge kinds that getRateString switches on: rate as a percentage, rate as a fixed currency
	 * amount, or a variable amount with no fixed rate.
	 */
	public static final int SERVICE_CHARGE_TYPE_PERCENT = 0;
	public static final int SERVICE_CHARGE_TYPE_FIXED = 1;
	public static final int SERVICE_CHARGE_TYPE_VARIABLE = 2;

	/**
	 * shouldApplyToOrder rejects only on the online and in-store values, so CHANNEL_TYPE_ALL
	 * passes both online and in-store orders.
	 */
	public static final int CHANNEL_TYPE_ALL = 0;
	public static final int CHANNEL_TYPE_IN_STORE = 1;
	public static final int CHANNEL_TYPE_ONLINE = 2;

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("gratuityId")
	private Long gratuityId;

	@Expose
	@SerializedName("gratuityName")
	private String name = "";

	@Expose
	@SerializedName("gratuityRate")
	private BigDecimal rate = BigDecimal.ZERO;

	@Expose
	@SerializedName("channelType")
	private Integer channelType;

	@Expose
	@SerializedName("gratuityReportingType")
	private Integer reportingType;

	/**
	 * Serialized as an integer; isAutomatic reports true only for 1, and setAutomatic writes 1 or
	 * 0.
	 */
	@Expose
	@SerializedName("isAutomatic")
	private Integer isAutomatic;

	@Expose
	@SerializedName("isActive")
	private boolean isActive;

	@Expose
	@SerializedName("isDeleted")
	private boolean isDeleted;

	@Expose
	@SerializedName("isTaxable")
	private boolean isTaxable;

	@Expose
	@SerializedName("isDiscountable")
	private boolean isDiscountable;

	@Expose
	@SerializedName("gratuity")
	private BigDecimal gratuity;

	@Expose
	@SerializedName("refundedGratuityAmount")
	private BigDecimal refundedGratuityAmount;

	@Expose
	@SerializedName("minGuests")
	private Long minGuests;

	@Expose
	@SerializedName("gratuityType")
	private Integer serviceChargeType;

	@Expose
	@SerializedName("taxSettings")
	private ArrayList<TaxSetting> taxSettings;

	@Expose
	@SerializedName("metaData")
	private ServiceChargeMeta settingsMeta;

	/**
	 * Defaults give a manual percentage charge for every channel with no guest minimum. Gson runs
	 * this no-arg constructor before reading fields, so keys missing from the JSON keep these
	 * values.
	 */
	public ServiceCharge() {
		channelType = CHANNEL_TYPE_ALL;
		reportingType = 1;
		isAutomatic = 0;
		minGuests = 0L;
		isActive = false;
		isDeleted = false;
		isTaxable = false;
		isDiscountable = false;
		serviceChargeType = SERVICE_CHARGE_TYPE_PERCENT;
		taxSettings = new ArrayList<>();
		settingsMeta = new ServiceChargeMeta();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGratuityId() {
		return gratuityId;
	}

	public void setGratuityId(Long gratuityId) {
		this.gratuityId = gratuityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getServiceChargeType() {
		return serviceChargeType;
	}

	public void setServiceChargeType(Integer type) {
		this.serviceChargeType = type;
	}

	public Integer getReportingType() {
		return reportingType;
	}

	public void setReportingType(Integer reportingType) {
		this.reportingType = reportingType;
	}

	public BigDecimal getGratuity() {
		return gratuity;
	}

	public void setGratuity(BigDecimal gratuity) {
		this.gratuity = gratuity;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}

	/**
	 * A null guest minimum is replaced by 0 and stored back, so the comparison in
	 * shouldApplyToOrder never unboxes null.
	 */
	public Long getMinGuests() {
		if (minGuests == null) {
			minGuests = 0L;
		}

		return minGuests;
	}

	public void setMinGuests(Long minGuests) {
		this.minGuests = minGuests;
	}

	public boolean isAutomatic() {
		return isAutomatic == 1;
	}

	public void setAutomatic(boolean isAutomatic) {
		this.isAutomatic = isAutomatic ? 1 : 0;
	}

	public boolean isDiscountable() {
		return isDiscountable;
	}

	public void setIsDiscountable(boolean discountable) {
		isDiscountable = discountable;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public boolean isTaxable() {
		return isTaxable;
	}

	public void setIsTaxable(boolean taxable) {
		isTaxable = taxable;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean active) {
		isActive = active;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}

	/**
	 * Null is replaced by zero and stored back, so callers can do arithmetic on the result
	 * directly.
	 */
	public BigDecimal getRefundedGratuityAmount() {
		if (refundedGratuityAmount == null) {
			refundedGratuityAmount = BigDecimal.ZERO;
		}

		return refundedGratuityAmount;
	}

	public void setRefundedGratuityAmount(BigDecimal refundedGratuityAmount) {
		this.refundedGratuityAmount = refundedGratuityAmount;
	}

	public ArrayList<TaxSetting> getTaxSettings() {
		return taxSettings;
	}

	public void setTaxSettings(ArrayList<TaxSetting> taxSettings) {
		this.taxSettings = taxSettings;
	}

	/**
	 * Creates an empty meta when the field is null, for example after an explicit JSON null or
	 * setSettingsMeta(null), so every caller in this class can chain on the result.
	 */
	public ServiceChargeMeta getSettingsMeta() {
		if (settingsMeta == null) {
			settingsMeta = new ServiceChargeMeta();
		}

		return settingsMeta;
	}

	public void setSettingsMeta(ServiceChargeMeta settingsMeta) {
		this.settingsMeta = settingsMeta;
	}

	/**
	 * super.clone makes a shallow copy, which is the only way gratuityId, gratuity and
	 * refundedGratuityAmount reach the copy. pasteTo then replaces the shared tax list and meta
	 * with separate ones. The catch branch returns a default charge and is not reached while the
	 * class implements Cloneable.
	 */
	@Override
	public ServiceCharge clone() {
		try {
			ServiceCharge charge = (ServiceCharge) super.clone();
			pasteTo(charge);
			return charge;
		} catch (CloneNotSupportedException e) {
			return new ServiceCharge();
		}
	}

	/**
	 * Copies the settings fields onto the target but leaves its gratuityId, gratuity and
	 * refundedGratuityAmount untouched.
	 */
	public void pasteTo(ServiceCharge charge) {
		charge.setId(getId());
		charge.setName(getName());
		charge.setRate(getRate());
		charge.setChannelType(getChannelType());
		charge.setReportingType(getReportingType());
		charge.setAutomatic(isAutomatic());
		charge.setIsActive(isActive());
		charge.setDeleted(isDeleted());
		charge.setIsTaxable(isTaxable());
		charge.setIsDiscountable(isDiscountable());
		charge.setMinGuests(getMinGuests());
		charge.setServiceChargeType(getServiceChargeType());

		// Each tax setting is cloned into a new list, so edits through the target's list do not
		// change this charge's settings.
		ArrayList<TaxSetting> settings = new ArrayList<>();
		for (TaxSetting setting : getTaxSettings()) {
			settings.add(setting.clone());
		}
		charge.setTaxSettings(settings);

		// The field is assigned directly to a new meta because after super.clone both objects
		// point to the same meta. Writing through it without this step would change the original
		// too.
		charge.settingsMeta = new ServiceChargeMeta();
		charge.getSettingsMeta().setRequireAdminApproval(getSettingsMeta().requireAdminApproval());
		// The id lists are copied into new ArrayLists so the two metas do not share a cached list.
		charge.getSettingsMeta().setOrderTypeIds(new ArrayList<>(getSettingsMeta().getOrderTypeIds()));
		charge.getSettingsMeta().setTagIds(new ArrayList<>(getSettingsMeta().getTagIds()));
		charge.getSettingsMeta().setSubtotalLessThan(getSettingsMeta().getSubtotalLessThan());
		charge.getSettingsMeta().setSubtotalGreaterThan(getSettingsMeta().getSubtotalGreaterThan());
	}

	/**
	 * serviceChargeType is unboxed by the switch; any value other than the three type constants
	 * returns the empty string.
	 */
	public String getRateString() {
		String ratestring = "";
		switch (serviceChargeType) {
			case SERVICE_CHARGE_TYPE_PERCENT:
				ratestring = EmailValidator.formatPercent(rate);
				break;
			case SERVICE_CHARGE_TYPE_FIXED:
				ratestring = CurrencyFormatter.formatCurrency(rate);
				break;
			case SERVICE_CHARGE_TYPE_VARIABLE:
				ratestring = talnorio.getInstance().getString(R.string.Variable);
				break;
		}
		return ratestring;
	}

	/**
	 * Returns the empty string when no order types are set. The all label is chosen by count
	 * alone: 3 stored ids against a menu with 3 order types gives it without checking which ids
	 * they are. Otherwise ids that do not resolve, or that resolve to deleted types, are dropped
	 * and the rest are joined with ", ".
	 */
	public String getOrderTypesString() {
		if (getSettingsMeta().getOrderTypeIds().isEmpty()) {
			return "";
		}

		if (getSettingsMeta().getOrderTypeIds().size()
				== talnorio.getInstance().getMenuRegistry().getMenu().getOrderTypes().size()) {
			return talnorio.getInstance().getString(R.string.AllOrderTypes);
		} else {
			ArrayList<String> names = new ArrayList<>();

			for (Long id : getSettingsMeta().getOrderTypeIds()) {
				OrderType orderType = talnorio.getInstance().getOrderManager().getOrderTypeById(id);

				if (orderType != null && !orderType.isDeleted()) {
					names.add(orderType.getDisplayName());
				}
			}

			return EmailValidator.join(names, ", ");
		}
	}

	/**
	 * Returns true if there are no tags, or if at least one of the tags associated with the
	 * order items (or their categories) exists in the tag list.
	 */
	private boolean orderHasMatchingTag(OrderDetails order) {
		// getTags keeps only ids found in the current menu, so if none of the stored tag ids
		// resolve, the list is empty and every order passes this check.
		if (getTags().size() == 0) {
			// no tags
			return true;
		}

		Set<Tag> orderTags = new HashSet<>();
		for (OrderItem item : order.getOrderItems()) {
			if (item.getProduct() != null) {
				// A variant is checked through its base product, so tags set on the base product
				// and its category apply to all of its variants.
				Product baseProduct = item.getProduct().isBaseProduct() ? item.getProduct() : item.getProduct().getBaseProduct();
				MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(baseProduct.getCategoryId());
				orderTags.addAll(baseProduct.getTags());
				orderTags.addAll(category.getTags());
			}
		}

		// Tags are matched by tag id rather than object equality, so the menu's Tag instances and
		// the product's Tag instances need not be the same objects.
		for (Tag sgTag : getTags()) {
			for (Tag orderTag : orderTags) {
				if (sgTag.getTagId().equals(orderTag.getTagId())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Whether this charge is applied automatically to the given order, based on channel,
	 * guest count, subtotal limits, order types and tags.
	 */
	public boolean shouldApplyToOrder(OrderDetails order) {
		if (order == null) {
			return false;
		}

		if (!isAutomatic()) {
			return false;
		}

		// Channel comes before the order-dependent checks; a charge for CHANNEL_TYPE_ALL passes
		// both this check and the next one.
		if (getChannelType() == CHANNEL_TYPE_ONLINE && !order.isOnlineOrder()) {
			return false;
		}

		if (getChannelType() == CHANNEL_TYPE_IN_STORE && order.isOnlineOrder()) {
			return false;
		}

		// Example: with a minimum of 4, an order with 3 guests is rejected.
		if (order.getNumGuests() < getMinGuests()) {
			return false;
		}

		// A bound of zero or less means no lower limit. The limit is strict: with a bound of 50, a
		// subtotal of 50 is rejected and 50.01 passes.
		if (BigDecimalKt.isPositive(getSettingsMeta().getSubtotalGreaterThan())
				&& order.getOrderSubTotal().compareTo(getSettingsMeta().getSubtotalGreaterThan()) <= 0) {
			return false;
		}

		// Also strict and ignored when not positive: with a bound of 100, a subtotal of 100 is
		// rejected and 99.99 passes.
		if (BigDecimalKt.isPositive(getSettingsMeta().getSubtotalLessThan())
				&& order.getOrderSubTotal().compareTo(getSettingsMeta().getSubtotalLessThan()) >= 0) {
			return false;
		}

		// An explicit order type list takes priority. Only when it is empty does the restaurant
		// rule limit the charge to dine-in orders; other stores accept any order type.
		if (getSettingsMeta().getOrderTypeIds().size() > 0) {
			if (!getSettingsMeta().getOrderTypeIds().contains(order.getOrderTypeId())) {
				return false;
			}
		} else if (talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRestaurant()) {
			// without order types, restaurants only apply it to dine-in orders
			if (!order.isDineIn()) {
				return false;
			}
		}

		// The tag check runs last because it walks every order item and looks up each category.
		return orderHasMatchingTag(order);
	}

	/**
	 * Resolves stored ids in stored order, taking the first menu tag with a matching id; ids
	 * missing from the menu are silently dropped.
	 */
	public ArrayList<Tag> getTags() {
		ArrayList<Tag> tags = new ArrayList<>();

		for (Long tagId : getSettingsMeta().getTagIds()) {
			for (Tag tag : talnorio.getInstance().getMenuRegistry().getMenu().getTags()) {
				if (tagId.equals(tag.getTagId())) {
					tags.add(tag);
					break;
				}
			}
		}

		return tags;
	}

	/**
	 * Goes through the meta setter so both the cached id list and its serialized string are
	 * updated.
	 */
	public void setTags(ArrayList<Tag> tags) {
		ArrayList<Long> tagIds = new ArrayList<>();
		for (Tag tag : tags) {
			tagIds.add(tag.getTagId());
		}
		getSettingsMeta().setTagIds(tagIds);
	}

	/**
	 * Same resolution as getTags, against the menu's order types: unknown ids are dropped and the
	 * first match wins.
	 */
	public ArrayList<OrderType> getOrderTypes() {
		ArrayList<OrderType> orderTypes = new ArrayList<>();

		for (Long orderTypeId : getSettingsMeta().getOrderTypeIds()) {
			for (OrderType orderType : talnorio.getInstance().getMenuRegistry().getMenu().getOrderTypes()) {
				if (orderTypeId.equals(orderType.getId())) {
					orderTypes.add(orderType);
					break;
				}
			}
		}

		return orderTypes;
	}

	public void setOrderTypes(ArrayList<OrderType> orderTypes) {
		ArrayList<Long> orderTypeIds = new ArrayList<>();
		for (OrderType orderType : orderTypes) {
			orderTypeIds.add(orderType.getId());
		}
		getSettingsMeta().setOrderTypeIds(orderTypeIds);
	}
}
