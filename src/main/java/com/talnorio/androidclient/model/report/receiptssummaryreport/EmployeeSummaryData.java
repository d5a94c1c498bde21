/*
 * Holds one employee row, or the total row, of an employee report: a TimePeriodSummary, order,
 * payment, receipt-type and gift card summaries, extra employee info and a calendar day string, as
 * Gson maps them from JSON. Its three tip and cash fields carry no Gson annotations.
 * EmployeeReport.updateEmployeeTipValues fills them from the TimePeriodSummary and the merchant's
 * withholding percentage.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;

import java.math.BigDecimal;

public class EmployeeSummaryData {
    @SerializedName("calendarDay")
    @Expose
    private String calendarDay;
    /**
     * updateEmployeeTipValues treats a null value here as no data and sets cashDue to zero.
     */
    @SerializedName("timePeriodSummary")
    @Expose
    private TimePeriodSummary timePeriodSummary;
    @SerializedName("orderSummary")
    @Expose
    private OrderSummary orderSummary;
    /**
     * Both this and paymentCardSummary are PaymentCardSummary objects, but they come from separate
     * JSON keys and are kept apart.
     */
    @SerializedName("paymentSummary")
    @Expose
    private PaymentCardSummary paymentSummary;
    @SerializedName("paymentCardSummary")
    @Expose
    private PaymentCardSummary paymentCardSummary;
    @SerializedName("receiptTypeSummary")
    @Expose
    private ReceiptTypeSummary receiptTypeSummary;
    @SerializedName("giftCardSummary")
    @Expose
    private GiftCardSummary giftCardSummary;
    @SerializedName("extraInfo")
    @Expose
    private EmployeeInfo extraInfo;

    /**
     * These are null until updateEmployeeTipValues runs. tipsOwed equals the summary tip minus
     * tipsWithheld, and cashDue is cash collected minus tipsOwed and any employee gratuity.
     */
    private BigDecimal tipsWithheld, tipsOwed, cashDue;


    public GiftCardSummary getGiftCardSummary() {
        return giftCardSummary;
    }

    public void setGiftCardSummary(GiftCardSummary giftCardSummary) {
        this.giftCardSummary = giftCardSummary;
    }

    public TimePeriodSummary getTimePeriodSummary() {
        return timePeriodSummary;
    }

    public void setTimePeriodSummary(TimePeriodSummary timePeriodSummary) {
        this.timePeriodSummary = timePeriodSummary;
    }

    public ReceiptTypeSummary getReceiptTypeSummary() {
        return receiptTypeSummary;
    }

    public void setReceiptTypeSummary(ReceiptTypeSummary receiptTypeSummary) {
        this.receiptTypeSummary = receiptTypeSummary;
    }

    public String getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(String calendarDay) {
        this.calendarDay = calendarDay;
    }

    public PaymentCardSummary getPaymentCardSummary() {
        return paymentCardSummary;
    }

    public void setPaymentCardSummary(PaymentCardSummary paymentCardSummary) {
        this.paymentCardSummary = paymentCardSummary;
    }

    public PaymentCardSummary getPaymentSummary() {
        return paymentSummary;
    }

    public void setPaymentSummary(PaymentCardSummary paymentSummary) {
        this.paymentSummary = paymentSummary;

    }

    public EmployeeInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(EmployeeInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public OrderSummary getOrderSummary() {
        return orderSummary;
    }

    public void setOrderSummary(OrderSummary orderSummary) {
        this.orderSummary = orderSummary;
    }

    public BigDecimal getTipsWithheld() {
        return tipsWithheld;
    }

    public void setTipsWithheld(BigDecimal tipsWithheld) {
        this.tipsWithheld = tipsWithheld;
    }

    public BigDecimal getTipsOwed() {
        return tipsOwed;
    }

    public void setTipsOwed(BigDecimal tipsOwed) {
        this.tipsOwed = tipsOwed;
    }

    /**
     * This differs from EmployeeInfo.getCashDue, which subtracts the full tip and the gratuity
     * rather than the tips owed and the employee gratuity.
     */
    public BigDecimal getCashDue() {
        return cashDue;
    }

    public void setCashDue(BigDecimal cashDue) {
        this.cashDue = cashDue;
    }
}
