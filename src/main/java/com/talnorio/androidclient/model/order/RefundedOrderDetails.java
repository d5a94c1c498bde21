/*
 * Carries one refund record received as JSON: refund totals, the refunding user's name, and lists
 * of refunded items, discounts, service charges and taxes, on top of the fields of OrderDetails.
 * It overrides the parent's amount getters so they return the refund figures, using zero where the
 * JSON left them out, and it reports the record as never open. refundId and the original order's
 * details are not mapped from JSON and are set only through their setters.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.RefundOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RefundedOrderDetails extends OrderDetails {

    public RefundedOrderDetails() {
        // Starts the tax list empty instead of null; when Gson fills the object, a
        // refundHistoryTaxes array in the JSON replaces this list.
        orderTaxesServer = new ArrayList<>();
    }
    @Expose
    @SerializedName("globalDiscountName")
    private String globalDiscountName;

    public String getGlobalDiscountName() {
        return globalDiscountName;
    }

    public void setGlobalDiscountName(String globalDiscountName) {
        this.globalDiscountName = globalDiscountName;
    }

    @Expose
    @SerializedName("globalDiscountType")
    private String globalDiscountType;

    public String getGlobalDiscountType() {
        return globalDiscountType;
    }

    public void setGlobalDiscountType(String globalDiscountType) {
        this.globalDiscountType = globalDiscountType;
    }

    @Expose
    @SerializedName("refundTotal")
    private BigDecimal refundTotal;

    @Expose
    @SerializedName("refundDiscount")
    private BigDecimal refundDiscount;

    @Expose
    @SerializedName("refundTax")
    private BigDecimal refundTax;

    @Expose
    @SerializedName("refundSubTotal")
    private BigDecimal refundSubTotal;

    @Expose
    @SerializedName("creationTime")
    private String orderCreationTime;

    @Expose
    @SerializedName("userFirstName")
    private String refundFirstName;

    public String getRefundFirstName() {
        return refundFirstName;
    }

    public void setRefundFirstName(String refundFirstName) {
        this.refundFirstName = refundFirstName;
    }

    @Expose
    @SerializedName("userLastName")
    private String refundLastName;

    public String getRefundLastName() {
        return refundLastName;
    }

    public void setRefundLastName(String refundLastName) {
        this.refundLastName = refundLastName;
    }

    /**
     * Filled from the refundHistoryDetails JSON array; getOrderItems exposes these entries as the
     * order's items.
     */
    @Expose
    @SerializedName("refundHistoryDetails")
    private ArrayList<RefundedOrderItem> refundedOrderItems;

    public ArrayList<RefundedOrderItem> getRefundedOrderItems() {
        return refundedOrderItems;
    }

    public void setRefundedOrderItems(ArrayList<RefundedOrderItem> refundedOrderItems) {
        this.refundedOrderItems = refundedOrderItems;
    }

    @Expose
    @SerializedName("refundHistoryDiscounts")
    private ArrayList<RefundedOrderItem> refundHistoryDiscounts;

    public ArrayList<RefundedOrderItem> getRefundHistoryDiscounts() {
        return refundHistoryDiscounts;
    }

    public void setRefundHistoryDiscounts(ArrayList<RefundedOrderItem> refundHistoryDiscounts) {
        this.refundHistoryDiscounts = refundHistoryDiscounts;
    }

    /**
     * Read from the refundHistoryGratuities array and typed with the payment package's
     * RefundOrderItem, unlike the other refund lists.
     */
    @Expose
    @SerializedName("refundHistoryGratuities")
    private ArrayList<RefundOrderItem> refundedServiceCharges;

    public ArrayList<RefundOrderItem> getRefundedServiceCharges() {
        return refundedServiceCharges;
    }

    public void setRefundedServiceCharges(ArrayList<RefundOrderItem> refundedServiceCharges) {
        this.refundedServiceCharges = refundedServiceCharges;
    }

    @Expose
    @SerializedName("refundHistoryTaxes")
    private ArrayList<OrderItem> orderTaxesServer;

    private Long refundId;

    public Long getRefundId() {
        return refundId;
    }

    public void setRefundId(Long refundId) {
        this.refundId = refundId;
    }

    /**
     * Kept by reference as given; this class only stores it and returns it.
     */
    private OrderDetails originalOrderDetails;
    public OrderDetails getOriginalOrderDetails(){
        return originalOrderDetails;
    }
    public void setOriginalOrderDetails(OrderDetails rawOriginalOrderDetails){
        this.originalOrderDetails = rawOriginalOrderDetails;
    }

    @Override
    public BigDecimal getRefundAmount() {
        // A missing refund total is replaced by zero and stored, so later reads return the same
        // ZERO instance; the three getters below work the same way.
        if (refundTotal == null)
            refundTotal = BigDecimal.ZERO;
        return refundTotal;
    }

    @Override
    public BigDecimal getRefundedDiscountAmount() {
        if (refundDiscount == null) {
            refundDiscount = BigDecimal.ZERO;
        }
        return refundDiscount;
    }

    @Override
    public BigDecimal getTaxAmount() {
        if (refundTax == null) {
            refundTax = BigDecimal.ZERO;
        }
        return refundTax;
    }

    @Override
    public BigDecimal getRefundedSubTotal() {
        if (refundSubTotal == null) {
            refundSubTotal = BigDecimal.ZERO;
        }
        return refundSubTotal;
    }

    /**
     * Delegates to the getTotalDiscount inherited from OrderDetails.
     */
    public BigDecimal getTotalDiscountAmt() { return this.getTotalDiscount(); }

    @Override
    public boolean isOpen() { return false; }

    @Override
    public ArrayList<OrderItem> getOrderItems() {
        // Builds a new list on each call, empty when no refunded items were received, so adding to
        // or removing from it leaves refundedOrderItems unchanged; the items themselves are
        // shared.
        ArrayList<OrderItem> items = new ArrayList<>();
        if (refundedOrderItems != null) {
            items.addAll(refundedOrderItems);
        }
        return items;
    }
}
