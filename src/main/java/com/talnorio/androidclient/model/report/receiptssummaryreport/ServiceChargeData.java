package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Comparator;

public class ServiceChargeData {

    @Expose
    @SerializedName("refundEntityValue")
    private BigDecimal refunds;
    @Expose
    @SerializedName("entityName")
    private String name;
    @Expose
    @SerializedName("taxAmount")
    private BigDecimal tax;
    @Expose
    @SerializedName("entityValue")
    private BigDecimal sales;
    @Expose
    @SerializedName("refundedTaxAmount")
    private BigDecimal taxRefunds;
    @Expose
    @SerializedName("entityId")
    private Long entityId;
    @Expose
    @SerializedName("entityRate")
    private BigDecimal rate;

    private BigDecimal taxTotal;
    private BigDecimal total;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getSales() {
        return sales;
    }

    public void setSales(BigDecimal sales) {
        this.sales = sales;
    }

    public BigDecimal getRefunds() {
        return refunds;
    }

    public void setRefunds(BigDecimal refunds) {
        this.refunds = refunds;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxRefunds() {
        return taxRefunds;
    }

    public void setTaxRefunds(BigDecimal taxRefunds) {
        this.taxRefunds = taxRefunds;
    }

    public BigDecimal getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(BigDecimal taxTotal) {
        this.taxTotal = taxTotal;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * Example: tax 5.00 minus taxRefunds 1.00 gives taxTotal 4.00, then sales 50.00 plus 4.00
     * gives 54.00, and minus refunds 10.00 gives total 44.00. taxTotal is computed first because
     * total builds on it. A null tax, taxRefunds, sales or refunds throws NullPointerException,
     * and each call overwrites both results.
     */
    public void calculateValues() {
        this.taxTotal = this.tax.subtract(this.taxRefunds);
        this.total = this.sales.add(this.taxTotal);
        this.total = this.total.subtract(this.refunds);
    }
    /**
     * Compares names without regard to case, so "bar" sorts before "Foo"; a null name throws
     * NullPointerException.
     */
    public static Comparator<ServiceChargeData> nameCompartor() {
        return (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getName(),o2.getName());
    }
}
