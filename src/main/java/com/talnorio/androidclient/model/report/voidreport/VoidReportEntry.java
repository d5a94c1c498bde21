/*
 * Gson-mapped record of one voided or refunded transaction in a void report. Each field is filled
 * from the JSON key in its SerializedName annotation, and the getters and setters only read and
 * replace those fields. The refund history list starts empty, so an entry whose JSON omits that
 * key still yields a non-null list.
 */
package com.talnorio.androidclient.model.report.voidreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VoidReportEntry {
    @SerializedName("reason")
    @Expose
    private String reason;
    @SerializedName("createdUserName")
    @Expose
    private String createdUserName;
    @SerializedName("authorizedUserName")
    @Expose
    private String authorizedUserName;
    @SerializedName("transactionCode")
    @Expose
    private String transactionCode;
    /**
     * Kept as the raw JSON string; nothing here parses it into a date or time.
     */
    @SerializedName("creationTime")
    @Expose
    private String creationTime;
    /**
     * BigDecimal keeps the money amount exact when read from JSON, with no binary floating-point
     * rounding.
     */
    @SerializedName("refundSubTotal")
    @Expose
    private BigDecimal refundSubTotal;
    @SerializedName("refundHistoryDetails")
    @Expose
    ArrayList<RefundHistoryDetails> refundHistoryDetails = new ArrayList<>();

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreatedUserName() {
        return createdUserName;
    }

    public void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    public String getAuthorizedUserName() {
        return authorizedUserName;
    }

    public void setAuthorizedUserName(String authorizedUserName) {
        this.authorizedUserName = authorizedUserName;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public BigDecimal getRefundSubTotal() {
        return refundSubTotal;
    }

    public void setRefundSubTotal(BigDecimal refundSubTotal) {
        this.refundSubTotal = refundSubTotal;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this entry.
     */
    public ArrayList<RefundHistoryDetails> getRefundHistoryDetails() {
        return refundHistoryDetails;
    }

    /**
     * Stores the given list reference as is, so a null argument makes the getter return null.
     */
    public void setRefundHistoryDetails(ArrayList<RefundHistoryDetails> refundHistoryDetails) {
        this.refundHistoryDetails = refundHistoryDetails;
    }
}
