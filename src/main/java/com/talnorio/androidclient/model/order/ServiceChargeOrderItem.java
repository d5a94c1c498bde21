/*
 * Represents a service charge applied to an order as an OrderItem, read from gratuity-named JSON
 * keys. Its ServiceCharge definition is looked up from the menu registry by serviceChargeId and
 * cached, and getAmount, updateAmount and reduceInclusiveTaxes branch on that definition's type.
 * updateAmount first strips inclusive tax out of the rate, guarded by the inherited reduced flag
 * so it happens once, then computes the amount from the net rate. A positive refundedAmount is
 * turned by updateRefundQuantity into a single refunded unit.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.model.tax.TaxSetting;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.BigDecimalKt;

public class ServiceChargeOrderItem extends OrderItem {

    @SerializedName("gratuityId")
    @Expose
    private Long serviceChargeId;
    @SerializedName("gratuityRate")
    @Expose
    private BigDecimal rate;
    @SerializedName("gratuity")
    @Expose
    private BigDecimal amount;
    @SerializedName("refundedGratuityAmount")
    @Expose
    private BigDecimal refundedAmount;
    @SerializedName("deletionStatus")
    @Expose
    private Integer deletionStatus;
    @SerializedName("deleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("gratuityName")
    @Expose
    private String name;

    /**
     * Cached definition that getServiceCharge fills on demand from serviceChargeId.
     */
    private ServiceCharge serviceCharge;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Long getServiceChargeId() {
        return serviceChargeId;
    }

    public void setServiceChargeId(Long serviceChargeId) {
        this.serviceChargeId = serviceChargeId;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    /**
     * Falls back to ZERO when no amount is stored and the definition is unresolved or of any type
     * other than 1 or 2.
     */
    public BigDecimal getAmount() {
        // Without a stored amount, fixed-amount service charges (types 1 and 2) use their rate
        return this.amount != null ? this.amount :
                (this.getServiceCharge() != null && (this.getServiceCharge().getServiceChargeType().intValue() == 1
                        || this.getServiceCharge().getServiceChargeType().intValue() == 2)) ? this.rate
                : BigDecimal.ZERO;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Null is replaced by a stored ZERO, so pasteTo and updateRefundQuantity can read it without a
     * null check.
     */
    public BigDecimal getRefundedAmount() {
        if (refundedAmount == null) refundedAmount = BigDecimal.ZERO;
        return refundedAmount;
    }

    public void setRefundedAmount(BigDecimal refundedAmount) {
        this.refundedAmount = refundedAmount;
    }

    @Override
    public Boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Integer getDeletionStatus() {
        return deletionStatus;
    }

    public void setDeletionStatus(Integer deletionStatus) {
        this.deletionStatus = deletionStatus;
    }

    /**
     * The menu is queried only while the cache is null, so a lookup that finds nothing is repeated
     * on the next call.
     */
    public ServiceCharge getServiceCharge() {
        if (this.serviceCharge == null) {
            this.serviceCharge = talnorio.getInstance().getMenuRegistry().getMenu().findServiceChargeById(serviceChargeId);
        }
        return this.serviceCharge;
    }

    @Override
    public ServiceChargeOrderItem clone() {
        // pasteTo then sets the service charge fields on the clone, with fresh BigDecimal
        // instances for the amounts.
        ServiceChargeOrderItem clone = (ServiceChargeOrderItem) super.clone();
        pasteTo(clone);
        return clone;
    }

    public void pasteTo(ServiceChargeOrderItem dest) {
        super.pasteTo(dest);
        dest.setServiceChargeId(this.getServiceChargeId());
        // Requires a non-null rate, since getRate has no fallback; amount and refundedAmount are
        // never null through their getters.
        dest.setRate(new BigDecimal(this.getRate().toString()));
        dest.setAmount(new BigDecimal(this.getAmount().toString()));
        dest.setRefundedAmount(new BigDecimal(this.getRefundedAmount().toString()));
        dest.setIsDeleted(this.isDeleted());
    }


    /**
     * Does nothing when the definition can't be resolved, leaving the amount as it was.
     */
    void updateAmount(BigDecimal subTotalAmount, BigDecimal quantity) {
        if (getServiceCharge() != null) {
            // Inclusive tax is taken out of the rate first, so the amount is computed from the net
            // rate.
            this.reduceInclusiveTaxes();
            // Type 0 is a percentage of the subtotal
            if (getServiceCharge().getServiceChargeType().intValue() == 0) {
                // For example, a subtotal of 50 and a rate of 10 give 50 × 0.10 = 5.00.
                this.setAmount(subTotalAmount.multiply(this.getRate().scaleByPowerOfTen(-2)));
            } else {
                // For any other type the rate is a per-unit amount; a rate of 2 and a quantity of
                // 3 give 6.
                this.setAmount(this.getRate().multiply(quantity));
            }
        }
    }


    @Override
    public void createTaxesDetails(boolean fillPrice) {
        // Entries are rebuilt from scratch, so repeated calls don't pile up duplicate taxes.
        getOrderItemTaxes().clear();
        if (getServiceCharge() == null) {
            return;
        }
        // Adds one zero-valued tax entry per enabled, non-deleted tax setting of the definition.
        for (TaxSetting taxSetting : getServiceCharge().getTaxSettings()) {
            if (taxSetting.isEnabled() && !taxSetting.isDeleted()) {
                OrderItem orderItemTax = new OrderItem(false);
                orderItemTax.setTaxId(taxSetting.getTaxId());
                orderItemTax.setTaxPerUnit(BigDecimal.ZERO);
                getOrderItemTaxes().add(orderItemTax);
            }
        }
    }


    @Override
    public void reduceInclusiveTaxes() {
        ServiceCharge serviceCharge = getServiceCharge();
        // Runs at most once per item because of the reduced flag, and skips an item whose own rate
        // is zero.
        if (serviceCharge != null && !isInclusiveTaxesReduced() && BigDecimalKt.isNotZero(this.rate)) {
            BigDecimal totalInclusiveRate = getTotalInclusiveRate();
            // Type 2 takes the item's own rate; every other type takes the definition's rate.
            BigDecimal rate = serviceCharge.getServiceChargeType().intValue() == 2 ? this.getRate() : serviceCharge.getRate();
            // Extracts the tax part of a gross rate as rate / totalInclusiveRate ×
            // (totalInclusiveRate − 1); for example, a rate of 11 with a factor of 1.1 gives 10 ×
            // 0.1 = 1.
            setTotalInclusiveTax(rate.divide(totalInclusiveRate, 10, RoundingMode.HALF_UP).multiply(totalInclusiveRate.subtract(BigDecimal.ONE)));

            if (serviceCharge.getServiceChargeType().intValue() == 2) {
                rate = this.getRate().subtract(this.getTotalInclusiveTax());
                setRate(rate);
            } else {
                // For types other than 2 the item's rate is replaced by the net of the
                // definition's rate, not of its own earlier value.
                rate = rate.subtract(this.getTotalInclusiveTax());
                setRate(rate);
            }
            // Setting the flag stops a later call from subtracting the tax a second time.
            setIsInclusiveTaxesReduced(true);
        }
    }

    void updateRefundQuantity() {
        // Only a positive refund marks the whole charge as one refunded unit at the item price,
        // and the original quantity is zeroed.
        if (BigDecimalKt.isPositive(this.getRefundedAmount())) {
            setRefundedQuantity(BigDecimal.ONE);
            setRefundedPrice(getPrice());
            setQuantityOriginal(BigDecimal.ZERO);
        }
    }
}
