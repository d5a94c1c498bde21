/*
 * Holds one loyalty program's details: a monetary balance, a list of offers, an access code and
 * points values kept as text. It has plain getters and setters and no defaults, so every field
 * stays null until it is set.
 */
package com.talnorio.androidclient.model.loyalty;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PremiumLoyaltyDetails {

    private String programName;
    private BigDecimal balance;
    /**
     * The getter returns this same list object, not a copy, so callers that add or remove offers
     * change the list held here.
     */
    private ArrayList<LoyaltyOffer> offers;
    private String accessCode;
    /**
     * Points balance, points needed and next reward are stored as strings, so no arithmetic or
     * formatting is applied to them here.
     */
    private String pointsBalance;
    private String pointsNeeded;
    private String nextReward;
    private String customMessage;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public ArrayList<LoyaltyOffer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<LoyaltyOffer> offers) {
        this.offers = offers;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(String pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public String getPointsNeeded() {
        return pointsNeeded;
    }

    public void setPointsNeeded(String pointsNeeded) {
        this.pointsNeeded = pointsNeeded;
    }

    public String getNextReward() {
        return nextReward;
    }

    public void setNextReward(String nextReward) {
        this.nextReward = nextReward;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }
}
