package com.talnorio.androidclient.model.report.laborcostreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.CashBalanceData;
import com.talnorio.androidclient.model.report.SummaryTotalsData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.PaymentTypeData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TaxSummary;

/**
 * Summary for one period: overall totals under "all", one breakdown per payment type, the cash
 * drawer summary and taxes. Any field whose key is absent stays null.
 */
public class TimePeriodSummary {

    /**
     * DailySummary.getSaleAmount reads net revenue from this field, so it must stay mapped to
     * "all".
     */
    @Expose
    @SerializedName("all")
    private SummaryTotalsData all;
    /**
     * "total" and "all" are separate objects of different types, and this class derives neither
     * from the other.
     */
    @Expose
    @SerializedName("total")
    private PaymentTypeData total;
    @Expose
    @SerializedName("mastercard")
    private PaymentTypeData mastercard;
    @Expose
    @SerializedName("gift")
    private PaymentTypeData gift;
    @Expose
    @SerializedName("other")
    private PaymentTypeData other;
    @Expose
    @SerializedName("storeCredit")
    private PaymentTypeData storeCredit;
    /**
     * The JSON key uses an underscore. The field can be renamed, but the annotation must keep
     * "other_card".
     */
    @Expose
    @SerializedName("other_card")
    private PaymentTypeData otherCard;
    @Expose
    @SerializedName("check")
    private PaymentTypeData check;
    @Expose
    @SerializedName("discover")
    private PaymentTypeData discover;
    @Expose
    @SerializedName("amex")
    private PaymentTypeData amex;
    @Expose
    @SerializedName("cash")
    private PaymentTypeData cash;
    private PaymentTypeData cashRounding;
    @Expose
    @SerializedName("card")
    private PaymentTypeData card;
    @Expose
    @SerializedName("visa")
    private PaymentTypeData visa;
    /**
     * Mapped from "cashDrawerSummary", not "cashBalance", so search the JSON by the annotation
     * value.
     */
    @Expose
    @SerializedName("cashDrawerSummary")
    private CashBalanceData cashBalance;
    @Expose
    @SerializedName("taxSummary")
    private TaxSummary taxSummary;

    /**
     * @return The all
     */
    public SummaryTotalsData getAll() {
        return all;
    }

    /**
     * @param all The all
     */
    public void setAll(SummaryTotalsData all) {
        this.all = all;
    }

    /**
     * @return The total
     */
    public PaymentTypeData getTotal() {
        return total;
    }

    /**
     * @param total The total
     */
    public void setTotal(PaymentTypeData total) {
        this.total = total;
    }

    /**
     * @return The mastercard
     */
    public PaymentTypeData getMastercard() {
        return mastercard;
    }

    /**
     * @param mastercard The mastercard
     */
    public void setMastercard(PaymentTypeData mastercard) {
        this.mastercard = mastercard;
    }

    /**
     * @return The gift
     */
    public PaymentTypeData getGift() {
        return gift;
    }

    /**
     * @param gift The gift
     */
    public void setGift(PaymentTypeData gift) {
        this.gift = gift;
    }

    /**
     * @return The other
     */
    public PaymentTypeData getOther() {
        return other;
    }

    /**
     * @param other The other
     */
    public void setOther(PaymentTypeData other) {
        this.other = other;
    }

    /**
     * @return The storeCredit
     */
    public PaymentTypeData getStoreCredit() {
        return storeCredit;
    }

    /**
     * @param storeCredit The storeCredit
     */
    public void setStoreCredit(PaymentTypeData storeCredit) {
        this.storeCredit = storeCredit;
    }

    /**
     * @return The otherCard
     */
    public PaymentTypeData getOtherCard() {
        return otherCard;
    }

    /**
     * @param otherCard The other_card
     */
    public void setOtherCard(PaymentTypeData otherCard) {
        this.otherCard = otherCard;
    }

    /**
     * @return The check
     */
    public PaymentTypeData getCheck() {
        return check;
    }

    /**
     * @param check The check
     */
    public void setCheck(PaymentTypeData check) {
        this.check = check;
    }

    /**
     * @return The discover
     */
    public PaymentTypeData getDiscover() {
        return discover;
    }

    /**
     * @param discover The discover
     */
    public void setDiscover(PaymentTypeData discover) {
        this.discover = discover;
    }

    /**
     * @return The amex
     */
    public PaymentTypeData getAmex() {
        return amex;
    }

    /**
     * @param amex The amex
     */
    public void setAmex(PaymentTypeData amex) {
        this.amex = amex;
    }

    /**
     * @return The cash
     */
    public PaymentTypeData getCash() {
        return cash;
    }

    /**
     * @param cash The cash
     */
    public void setCash(PaymentTypeData cash) {
        this.cash = cash;
    }

    /**
     * @return The cash rounding
     */
    public PaymentTypeData getCashRounding() {
        return cashRounding;
    }

    /**
     * @param cashRounding The cash rounding
     */
    public void setCashRounding(PaymentTypeData cashRounding) {
        this.cashRounding = cashRounding;
    }

    /**
     * @return The card
     */
    public PaymentTypeData getCard() {
        return card;
    }

    /**
     * @param card The card
     */
    public void setCard(PaymentTypeData card) {
        this.card = card;
    }

    /**
     * @return The visa
     */
    public PaymentTypeData getVisa() {
        return visa;
    }

    /**
     * @param visa The visa
     */
    public void setVisa(PaymentTypeData visa) {
        this.visa = visa;
    }

    /**
     * @return The cashBalance
     */
    public CashBalanceData getCashBalance() {
        return cashBalance;
    }

    /**
     * @param cashBalance The cashBalance
     */
    public void setCashBalance(CashBalanceData cashBalance) {
        this.cashBalance = cashBalance;
    }

    /**
     * @return The taxSummary
     */
    public TaxSummary getTaxSummary() {
        return taxSummary;
    }

    /**
     * @param taxSummary The taxSummary
     */
    public void setTaxSummary(TaxSummary taxSummary) {
        this.taxSummary = taxSummary;
    }
}
