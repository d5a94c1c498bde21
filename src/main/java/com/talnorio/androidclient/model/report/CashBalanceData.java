/*
 * Carries cash balance totals received as JSON through Gson: sales, refunds, drops, pay-ins,
 * pay-outs and a net balance. Every value is stored exactly as received and read back unchanged;
 * the class computes nothing, so a key missing from the JSON leaves its field null, and no getter
 * substitutes zero. Callers that add these amounts together must therefore handle null themselves.
 */
package com.talnorio.androidclient.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class CashBalanceData {

    @Expose
    @SerializedName("saleAmount")
    private BigDecimal saleAmount;

    @Expose
    @SerializedName("refundAmount")
    private BigDecimal refundAmount;

    @Expose
    @SerializedName("dropAmount")
    private BigDecimal dropAmount;

    @Expose
    @SerializedName("payInAmount")
    private BigDecimal payInAmount;

    @Expose
    @SerializedName("payOutAmount")
    private BigDecimal payOutAmount;

    /**
     * Read as sent rather than derived from the five amounts above, so changing one of them
     * through its setter leaves netBalance as it was.
     */
    @Expose
    @SerializedName("netBalance")
    private BigDecimal netBalance;

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getDropAmount() {
        return dropAmount;
    }

    public void setDropAmount(BigDecimal dropAmount) {
        this.dropAmount = dropAmount;
    }

    public BigDecimal getPayInAmount() {
        return payInAmount;
    }

    public void setPayInAmount(BigDecimal payInAmount) {
        this.payInAmount = payInAmount;
    }

    public BigDecimal getPayOutAmount() {
        return payOutAmount;
    }

    public void setPayOutAmount(BigDecimal payOutAmount) {
        this.payOutAmount = payOutAmount;
    }

    public BigDecimal getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(BigDecimal netBalance) {
        this.netBalance = netBalance;
    }
}
