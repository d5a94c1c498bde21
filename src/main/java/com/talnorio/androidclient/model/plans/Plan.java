/*
 * Holds one subscription plan's display text, pricing and flags as plain strings, arrays and boxed
 * values. Plans keeps an array of these and filters or looks them up by the tier key in plan and
 * by poyntPlanId. The class implements Serializable, so every field type it declares is itself
 * serializable, and the object can be written whole through Java serialization.
 */
package com.talnorio.androidclient.model.plans;

import java.io.Serializable;

public class Plan implements Serializable {
    private String name;
    /**
     * Tier key that Plans ranks as FREE, STARTER, STANDARD or PREMIUM and matches exactly in
     * getPlanByTier; name is a separate field that Plans never reads.
     */
    private String plan;
    /**
     * Price is kept as text, so nothing here parses it or adds it up.
     */
    private String price;
    private String priceAdditionalDevice;
    private Integer deviceLimit;
    private String[] featureSummary;
    private String[] detailSummary;
    private String featureDetailsHeader;
    private String[] featureDetails;
    private String poyntPlanId;
    private String currency;
    private String period;
    /**
     * Plans.getVisiblePlans unboxes display for every plan it walks, so a plan left with display
     * null makes that call throw NullPointerException; isDefault is boxed too and may stay null.
     */
    private Boolean isDefault;
    private Boolean display;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceAdditionalDevice() {
        return priceAdditionalDevice;
    }

    public void setPriceAdditionalDevice(String priceAdditionalDevice) {
        this.priceAdditionalDevice = priceAdditionalDevice;
    }

    public Integer getDeviceLimit() {
        return deviceLimit;
    }

    public void setDeviceLimit(Integer deviceLimit) {
        this.deviceLimit = deviceLimit;
    }

    /**
     * The array getters return the stored array itself, so a caller that writes into it changes
     * this plan.
     */
    public String[] getFeatureSummary() {
        return featureSummary;
    }

    public void setFeatureSummary(String[] featureSummary) {
        this.featureSummary = featureSummary;
    }

    public String[] getDetailSummary() {
        return detailSummary;
    }

    public void setDetailSummary(String[] detailSummary) {
        this.detailSummary = detailSummary;
    }

    public String getFeatureDetailsHeader() {
        return featureDetailsHeader;
    }

    public void setFeatureDetailsHeader(String featureDetailsHeader) {
        this.featureDetailsHeader = featureDetailsHeader;
    }

    public String[] getFeatureDetails() {
        return featureDetails;
    }

    public void setFeatureDetails(String[] featureDetails) {
        this.featureDetails = featureDetails;
    }

    public String getPoyntPlanId() {
        return poyntPlanId;
    }

    public void setPoyntPlanId(String poyntPlanId) {
        this.poyntPlanId = poyntPlanId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Accessors are named getDefault/setDefault rather than after the field isDefault, so tools
     * that derive property names from accessors see a property called default.
     */
    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public Boolean getDisplay() {
        return display;
    }

    public void setDisplay(Boolean display) {
        this.display = display;
    }
}
