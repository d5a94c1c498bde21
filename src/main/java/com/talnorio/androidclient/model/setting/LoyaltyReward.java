/*
 * Describes a single loyalty reward, the element type of LoyaltyInfo's rewards list. It holds a
 * discount id, deleted flag, redemption type, visits or points needed, name, reward type and
 * value. The no-argument constructor seeds defaults, and everything else is a plain getter or
 * setter.
 */
package com.talnorio.androidclient.model.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import java.math.BigDecimal;

public class LoyaltyReward extends BaseModel {

    /**
     * The reward type every new instance gets from the constructor.
     */
    public static final String LOYALTY_REWARD_TYPE = "LOYALTY_DISCOUNT";

    @Expose
    @SerializedName("discountId")
    private Long discountId;

    /**
     * Primitive, so it reads false rather than null when never set.
     */
    @Expose
    @SerializedName("isDeleted")
    private boolean isDeleted;

    @Expose
    @SerializedName("redemptionType")
    private String redemptionType;

    @Expose
    @SerializedName("visitsToRedeem")
    private Long visitsToRedeem;

    @Expose
    @SerializedName("pointsToRedeem")
    private BigDecimal pointsToRedeem;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("rewardType")
    private String rewardType;

    @Expose
    @SerializedName("redemptionValue")
    private BigDecimal redemptionValue;

    /**
     * Gson builds objects through a no-argument constructor when one exists, so these defaults
     * also stand for any of these keys missing from the JSON: discount id 0, not deleted,
     * redemption type "C", LOYALTY_DISCOUNT type and zero value. Name, visitsToRedeem and
     * pointsToRedeem stay null.
     */
    public LoyaltyReward() { // constructor for new instance
        setDiscountId(0L);
        setIsDeleted(false);
        setRedemptionType("C");
        setRewardType(LOYALTY_REWARD_TYPE);
        setRedemptionValue(BigDecimal.ZERO);
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public BigDecimal getRedemptionValue() {
        return redemptionValue;
    }

    public void setRedemptionValue(BigDecimal redemptionValue) {
        this.redemptionValue = redemptionValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPointsToRedeem() {
        return pointsToRedeem;
    }

    public void setPointsToRedeem(BigDecimal pointsToRedeem) {
        this.pointsToRedeem = pointsToRedeem;
    }

    public Long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(Long discountId) {
        this.discountId = discountId;
    }

    public String getRedemptionType() {
        return redemptionType;
    }

    public void setRedemptionType(String redemptionType) {
        this.redemptionType = redemptionType;
    }

    public Long getVisitsToRedeem() {
        return visitsToRedeem;
    }

    public void setVisitsToRedeem(Long visitsToRedeem) {
        this.visitsToRedeem = visitsToRedeem;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
