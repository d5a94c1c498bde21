/*
 * Holds one loyalty program's settings as Gson maps them from JSON: its name, on/off flag, type,
 * redemption rate, bonus points, minimum trigger amount and a list of LoyaltyReward entries.
 * getRedemptionValue fills in zero on first read. Every other accessor just reads or writes its
 * field, so callers get null for any key the JSON left out.
 */
package com.talnorio.androidclient.model.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

// Loyalty program data
public class LoyaltyInfo {

    @Expose
    @SerializedName("loyaltyName")
    private String loyaltyName;

    @Expose
    @SerializedName("isLoyaltyOn")
    private Boolean isLoyaltyOn;

    @Expose
    @SerializedName("loyaltyType")
    private String loyaltyType;

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("deleted")
    private Boolean deleted;

    @Expose
    @SerializedName("redemptionRate")
    private Long redemptionRate;

    @Expose
    @SerializedName("bonusPoints")
    private BigDecimal bonusPoints;

    @Expose
    @SerializedName("minTriggerAmt")
    private Long minTriggerAmt;

    private BigDecimal redemptionValue;

    /**
     * Starts as an empty list, so getRewards is non-null before any JSON is applied, though
     * setRewards can still replace it with any list.
     */
    @Expose
    @SerializedName("rewards")
    private ArrayList<LoyaltyReward> rewards = new ArrayList<LoyaltyReward>();

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public ArrayList<LoyaltyReward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<LoyaltyReward> rewards) {
        this.rewards = rewards;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRedemptionRate() {
        return redemptionRate;
    }

    public void setRedemptionRate(Long redemptionRate) {
        this.redemptionRate = redemptionRate;
    }

    public Boolean isLoyaltyOn() {
        return isLoyaltyOn;
    }

    public void setIsLoyaltyOn(Boolean isLoyaltyOn) {
        this.isLoyaltyOn = isLoyaltyOn;
    }

    public BigDecimal getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(BigDecimal bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public String getLoyaltyType() {
        return loyaltyType;
    }

    public void setLoyaltyType(String loyaltyType) {
        this.loyaltyType = loyaltyType;
    }

    public String getLoyaltyName() {
        return loyaltyName;
    }

    public void setLoyaltyName(String loyaltyName) {
        this.loyaltyName = loyaltyName;
    }

    public Long getMinTriggerAmt() {
        return minTriggerAmt;
    }

    public void setMinTriggerAmt(Long minTriggerAmt) {
        this.minTriggerAmt = minTriggerAmt;
    }

    /**
     * Lazily replaces a null value with BigDecimal.ZERO and stores it, so this never returns null
     * and later reads see the same zero.
     */
    public BigDecimal getRedemptionValue() {
        if (redemptionValue == null) {
            redemptionValue = BigDecimal.ZERO;
        }
        return redemptionValue;
    }

    public void setRedemptionValue(BigDecimal redemptionValue) {
        this.redemptionValue = redemptionValue;
    }
}
