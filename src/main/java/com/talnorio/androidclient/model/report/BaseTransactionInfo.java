/*
 * Represents one payment transaction in a report, extending CardData. Fields marked @Expose map to
 * JSON keys through Gson; originalTipAmount, settlementError and submitForSettlement carry no
 * @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation skips them. The constructor
 * copies ids and amounts from a PaymentDetails, and the remaining fields arrive through setters or
 * Gson. Helper methods derive a Date, a signed amount, a tip-change flag, the last four card
 * digits and settlement-state checks from the stored values.
 */
package com.talnorio.androidclient.model.report;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import unnamed.DateFormats;
import unnamed.Logger;

public class BaseTransactionInfo extends CardData {

    @Expose
    @SerializedName("orderId")
    private Long orderId;

    @Expose
    @SerializedName("userId")
    private Long userId;

    @Expose
    @SerializedName("paymentInfoId")
    private Long paymentInfoId;

    @Expose
    @SerializedName("paymentDate")
    private String paymentDate;

    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;

    @Expose
    @SerializedName("processorTransactionCode")
    private String processorTransactionCode;

    @Expose
    @SerializedName("authCode")
    private String authCode;

    @Expose
    @SerializedName("transactionType")
    private String transactionType;

    @Expose
    @SerializedName("paymentType")
    private String paymentType;

    @Expose
    @SerializedName("cardType")
    private String cardType;

    @Expose
    @SerializedName("cardNumber")
    private String cardNumber;

    @Expose
    @SerializedName("refundStatus")
    private String refundStatus;

    @Expose
    @SerializedName("settlementStatus")
    private String settlementStatus;

    @Expose
    @SerializedName("refundNumber")
    private Long refundNumber;

    @Expose
    @SerializedName("paymentAmount")
    private BigDecimal paymentAmount;

    @Expose
    @SerializedName("amountToBeCaptured")
    private BigDecimal amountToBeCaptured;

    @Expose
    @SerializedName("cancelledAmount")
    private BigDecimal cancelledAmount;

    @Expose
    @SerializedName("tipAmount")
    private BigDecimal tipAmount;

    /**
     * Not set by the constructor; it must be given through its setter before isTipAdjusted is
     * called.
     */
    private BigDecimal originalTipAmount;

    private String settlementError;
    /**
     * Primitive boolean, so it starts false.
     */
    private boolean submitForSettlement;

    /**
     * Copies order id, payment id, processor code and amounts from paymentDetails; userId,
     * paymentDate, transactionType, card fields and statuses stay null until set.
     */
    public BaseTransactionInfo(PaymentDetails paymentDetails) {
        super();

        orderId = paymentDetails.getOrderId();
        paymentInfoId =  paymentDetails.getId();
        processorTransactionCode = paymentDetails.getProcessorTransactionCode();
        paymentAmount = paymentDetails.getPaymentAmount();
        // Capture starts at the full payment amount; both fields then point at the same immutable
        // BigDecimal, so a later setPaymentAmount does not move the capture amount.
        amountToBeCaptured = paymentAmount;
        tipAmount = paymentDetails.getTipAmount();
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPaymentInfoId() {
        return paymentInfoId;
    }

    public void setPaymentInfoId(Long paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    /**
     * Parses paymentDate with the shared date-time format; on ParseException it logs and returns
     * the current time, so a malformed date shows as now instead of failing the caller.
     */
    public Date paymentDate() {
        try {
            return DateFormats.getDateTimeFormat().parse(getPaymentDate());
        } catch (ParseException e) {
            Logger.debugThrowable(e);
            return new Date();
        }
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getProcessorTransactionCode() {
        return processorTransactionCode;
    }

    public void setProcessorTransactionCode(String processorTransactionCode) {
        this.processorTransactionCode = processorTransactionCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Delegates to the static PaymentDetails helper with the raw paymentType string.
     */
    public String localizedPaymentType(Context context) {
        return PaymentDetails.localizedPaymentType(context, paymentType);
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    /**
     * For transactionType "REFUND" the stored 12.50 comes back as -12.50, so totals summed from
     * this getter subtract refunds; the field itself and amountToBeCaptured keep the unsigned
     * value. transactionType must be set first, since equals is called on it.
     */
    public BigDecimal getPaymentAmount() {
        if (getTransactionType().equals("REFUND")) {
            return paymentAmount.negate();
        }

        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public BigDecimal getAmountToBeCaptured() {
        return amountToBeCaptured;
    }

    public void setAmountToBeCaptured(BigDecimal amountToBeCaptured) {
        this.amountToBeCaptured = amountToBeCaptured;
    }

    public BigDecimal getCancelledAmount() {
        return cancelledAmount;
    }

    public void setCancelledAmount(BigDecimal cancelledAmount) {
        this.cancelledAmount = cancelledAmount;
    }

    public Long getRefundNumber() {
        return refundNumber;
    }

    public void setRefundNumber(Long refundNumber) {
        this.refundNumber = refundNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSettlementStatus() {
        return settlementStatus;
    }

    public void setSettlementStatus(String settlementStatus) {
        this.settlementStatus = settlementStatus;
    }

    public boolean isSubmitForSettlement() {
        return submitForSettlement;
    }

    public void setSubmitForSettlement(boolean submitForSettlement) {
        this.submitForSettlement = submitForSettlement;
    }

    /**
     * compareTo compares by value, so a tip of 2.0 against an original of 2.00 counts as
     * unchanged, which BigDecimal.equals would not; both amounts must be non-null.
     */
    public boolean isTipAdjusted() {
        return getTipAmount().compareTo(getOriginalTipAmount()) != 0;
    }

    public BigDecimal getOriginalTipAmount() {
        return originalTipAmount;
    }

    public void setOriginalTipAmount(BigDecimal originalTipAmount) {
        this.originalTipAmount = originalTipAmount;
    }

    public String getSettlementError() {
        return settlementError;
    }

    public void setSettlementError(String settlementError) {
        this.settlementError = settlementError;
    }

    /**
     * "4111111111111111" gives "1111"; a number of four characters or fewer, or null, is returned
     * unchanged.
     */
    public String cardLast4()  {
        String cardNumber = getCardNumber();

        if (cardNumber != null) {
            if (cardNumber.length() > 4) {
                return cardNumber.substring(cardNumber.length() - 4);
            }
        }

        return cardNumber;
    }

    /**
     * The three status checks are exact, case-sensitive matches on the one settlementStatus field,
     * so at most one of them is true at a time and a null status makes all false.
     */
    public boolean isAuthorized() {
        return settlementStatus != null && settlementStatus.equals("AUTHORIZED");
    }

    public boolean isCaptured() {
        return settlementStatus != null && settlementStatus.equals("CAPTURED");
    }

    public boolean isSettled() {
        return settlementStatus != null && settlementStatus.equals("SETTLED");
    }

}
