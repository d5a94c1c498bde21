/*
 * Carries one refunded line as JSON in a refund request. The caller sets only the fields that line
 * needs and the rest stay null. It has setters only, so it is built and sent but never read back
 * here.
 */
package com.talnorio.androidclient.model.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One refunded line of a refund: an order item or add-on, or a gratuity (service charge).
 */
public class RefundOrderItem implements Serializable {
    @SerializedName("id") @Expose private Long id;
    @SerializedName("gratuityId") @Expose private Long gratuityId;
    @SerializedName("gratuity") @Expose private BigDecimal gratuity;
    /**
     * A BigDecimal rather than an int, so a fraction of a line's quantity such as 0.5 can be
     * refunded.
     */
    @SerializedName("quantity") @Expose private BigDecimal quantity;
    @SerializedName("tax") @Expose private BigDecimal tax;
    @SerializedName("discount") @Expose private BigDecimal discount;
    @SerializedName("taxId") @Expose private Long taxId;
    @SerializedName("discountId") @Expose private Long discountId;

    public void setId(Long id) { this.id = id; }
    public void setGratuityId(Long gratuityId) { this.gratuityId = gratuityId; }
    public void setGratuity(BigDecimal gratuity) { this.gratuity = gratuity; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public void setTax(BigDecimal tax) { this.tax = tax; }
    public void setDiscount(BigDecimal discount) { this.discount = discount; }
    public void setTaxId(Long taxId) { this.taxId = taxId; }
    public void setDiscountId(Long discountId) { this.discountId = discountId; }
}
