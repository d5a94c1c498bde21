/*
 * Models a refunded order line read from JSON by Gson. It extends OrderItem so that the inherited
 * quantity, tax and display-sum accessors report refund values. Quantity is routed to the refunded
 * quantity, and tax and discount fall back to a stored zero when absent. The inclusive display sum
 * is negated so the line shows as a credit.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RefundedOrderItem extends OrderItem {
    @SerializedName("orderDetailsId")
    @Expose
    private Long orderDetailsId;

    @SerializedName("refundedTaxAmount")
    @Expose
    private BigDecimal refundedTaxAmount;

    @SerializedName("refundedDiscountAmt")
    @Expose
    private BigDecimal refundedDiscountAmt;

    /**
     * The JSON key is gratuityId, the same key ServiceChargeOrderItem maps to its serviceChargeId.
     */
    @SerializedName("gratuityId")
    @Expose
    private Long serviceChargeId;

    @SerializedName("gratuityName")
    @Expose
    private String refundedServiceChargeName;

    @SerializedName("refundedGratuityAmount")
    @Expose
    private BigDecimal refundedServiceCharge;

    public Long getOrderDetailsId() {
        return this.orderDetailsId;
    }

    public void setOrderDetailsId(Long orderDetailsId) {
        this.orderDetailsId = orderDetailsId;
    }

    /**
     * Reads and writes of quantity both go to the refunded quantity, so inherited code that
     * multiplies by getQuantity works on refunded units.
     */
    @Override
    public BigDecimal getQuantity() {
        return this.getRefundedQuantity();
    }

    @Override
    public void setQuantity(BigDecimal quantity) {
        this.setRefundedQuantity(quantity);
    }

    /**
     * A missing discount is replaced by ZERO and kept, so later calls and arithmetic never see
     * null.
     */
    public BigDecimal getDiscountAmt() {
        if (this.refundedDiscountAmt == null) {
            this.refundedDiscountAmt = BigDecimal.ZERO;
        }

        return this.refundedDiscountAmt;
    }

    /**
     * The per-unit tax of a refunded line is backed by refundedTaxAmount, and null becomes a
     * stored ZERO.
     */
    @Override
    public BigDecimal getTaxPerUnit() {
        if (this.refundedTaxAmount == null) {
            this.refundedTaxAmount = BigDecimal.ZERO;
        }

        return this.refundedTaxAmount;
    }

    @Override
    public void setTaxPerUnit(BigDecimal refundedTaxAmount) {
        this.refundedTaxAmount = refundedTaxAmount;
    }

    @Override
    public BigDecimal sumToDisplayInclusive() {
        // Uses the meta's inclusive price when there is one, else the plain price, times the
        // refunded quantity, then negated; for example, an inclusive price of 5.00 and quantity 2
        // give -10.00.
        return (this.getMeta() != null && this.getMeta().getPriceInclusive() != null ? this.getMeta().getPriceInclusive() : this.getPrice()).multiply(this.getQuantity()).negate();
    }

    public Long getServiceChargeId() {
        return this.serviceChargeId;
    }

    public void setServiceChargeId(Long serviceChargeId) {
        this.serviceChargeId = serviceChargeId;
    }

    public String getRefundedServiceChargeName() {
        return this.refundedServiceChargeName;
    }

    public void setRefundedServiceChargeName(String refundedServiceChargeName) {
        this.refundedServiceChargeName = refundedServiceChargeName;
    }

    public BigDecimal getRefundedServiceCharge() {
        return this.refundedServiceCharge;
    }

    public void setRefundedServiceCharge(BigDecimal refundedServiceCharge) {
        this.refundedServiceCharge = refundedServiceCharge;
    }
}
