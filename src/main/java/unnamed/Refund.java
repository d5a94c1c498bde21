/*
 * Builds the refund request for an order in one of two ways. By payment, the amount is the sum of
 * the payments added later. By item, the selected items, gratuities, order taxes and discounts are
 * copied from the order details. One of the two setup methods has to run before addPayment,
 * because they set the basis and zero the running totals it adds to. Fields marked @Expose form
 * the request body; the rest hold local state such as the order, the refunded items and the amount
 * refunded so far.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderMeta;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;
import com.talnorio.androidclient.model.payment.RefundOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Refund implements java.io.Serializable {
    @Expose
    @SerializedName("orderId")
    private Long orderId;

    @Expose
    @SerializedName("refundType")
    private String refundType;

    @Expose
    @SerializedName("amountToBeRefunded")
    private BigDecimal amountToBeRefunded;

    @Expose
    @SerializedName("tipAmount")
    private BigDecimal tipAmount;

    @Expose
    @SerializedName("gratuityToBeRefunded")
    private BigDecimal gratuity;

    @Expose
    @SerializedName("taxToBeRefunded")
    private BigDecimal tax;

    @Expose
    @SerializedName("discountToBeRefunded")
    private BigDecimal discount;

    @Expose
    @SerializedName("subTotalToBeRefunded")
    private BigDecimal subTotalToBeRefunded;

    /**
     * Running total of the refund amounts from added payments, kept for both bases. cashRounding
     * is only stored and read back through its accessors.
     */
    private BigDecimal refundedAmount;
    private BigDecimal cashRounding;

    @Expose
    @SerializedName("payments")
    private ArrayList<RefundPayment> payments;

    @Expose
    @SerializedName("orderDetails")
    private ArrayList<RefundOrderItem> items;

    @Expose
    @SerializedName("gratuities")
    private ArrayList<RefundOrderItem> gratuityItems;

    @Expose
    @SerializedName("orderTaxes")
    private ArrayList<RefundOrderItem> orderTaxes;

    @Expose
    @SerializedName("orderDiscounts")
    private ArrayList<RefundOrderItem> orderDiscounts;

    private OrderMeta meta;

    private ArrayList<OrderItem> refundedItems;

    @Expose
    @SerializedName("refundMode")
    private String refundMode;

    /**
     * Decides whether addPayment also grows amountToBeRefunded. It is set by whichever setup
     * method ran last.
     */
    private RefundBasis refundBasis;

    public enum RefundBasis {
        ByItem,
        ByPayment
    }

    private OrderDetails orderDetails;

    /**
     * Starts a by-payment refund with zero totals, and amountToBeRefunded then grows with each
     * addPayment. Unless an item setup ran earlier on the same object, gratuity, tax, discount,
     * subtotal and meta stay null.
     */
    public void setupPaymentRefund(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        refundBasis = RefundBasis.ByPayment;
        orderId = orderDetails.getId();

        amountToBeRefunded = BigDecimal.ZERO;
        refundedAmount = BigDecimal.ZERO;
        tipAmount = BigDecimal.ZERO;
    }

    public void setupItemRefund(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        refundBasis = RefundBasis.ByItem;
        // An order in return mode refunds every item regardless of selection, and it is always
        // typed as a partial refund.
        boolean returnMode = orderDetails.getOrderMode() == OrderDetails.OrderMode.Return;
        items = new ArrayList<>();
        refundedItems = new ArrayList<>();
        gratuity = BigDecimal.ZERO;
        gratuityItems = new ArrayList<>();
        orderId = orderDetails.getId();
        refundType = returnMode ? "PARTIALREFUND" : "REFUND";

        for (OrderItem orderItem : orderDetails.getOrderItems()) {
            // Selected items, or all items in return mode, become refund entries. Service charges
            // go to the gratuity list; every other item is expanded into the item and its addons.
            if (returnMode || orderItem.isSelected()) {

                if (orderItem instanceof ServiceChargeOrderItem) {
                    ServiceChargeOrderItem item = (ServiceChargeOrderItem) orderItem;
                    RefundOrderItem refundItem = new RefundOrderItem();
                    refundItem.setId(item.getId());
                    refundItem.setGratuityId(item.getServiceCharge().getId());
                    // Each gratuity entry carries this item's own amount, as does the running sum
                    // below.
                    refundItem.setGratuity(item.getAmount());
                    refundItem.setQuantity(BigDecimal.ONE);
                    refundItem.setTax(item.getTaxPerUnit());
                    // The total gratuity is the sum of the selected service charge amounts; for
                    // example, 5.00 and 2.50 give 7.50.
                    gratuity = gratuity.add(item.getAmount());
                    gratuityItems.add(refundItem);
                } else {
                    // Each addon becomes its own refund entry, and the original order item objects
                    // are kept in refundedItems.
                    for (OrderItem item : orderItem.itemAndAddons()) {
                        RefundOrderItem refundItem = new RefundOrderItem();
                        refundItem.setId(item.getId());
                        refundItem.setQuantity(item.getQuantity());
                        refundItem.setTax(item.getTaxPerUnit());

                        if (item.getDiscountType() != null) {
                            // Discount type C copies the flat discount amount, while P treats
                            // discountValue as a percent of price times quantity. Any other type
                            // leaves the entry's discount unset.
                            if (item.getDiscountType().equals("C")) {
                                refundItem.setDiscount(item.getDiscountAmount());
                            } else if (item.getDiscountType().equals("P")) {
                                // Example: price 12.50 and quantity 2 give 25.00; times a value of
                                // 10 gives 250.00, which, scaled down by two powers of ten,
                                // becomes 2.5000.
                                refundItem.setDiscount(item.getPrice().multiply(item.getQuantity()).multiply(item.getDiscountValue()).scaleByPowerOfTen(-2));
                            }
                        }

                        items.add(refundItem);

                        refundedItems.add(item);
                    }
                }

            } else {
                // partial refund
                if (BigDecimalKt.isPositive(orderItem.getQuantityOriginal())) {
                    refundType = "PARTIALREFUND";
                }
                continue;
            }

            // A selected item whose quantity differs from its original also makes the refund
            // partial, for example refunding 1 of an original 3.
            if (!orderItem.getQuantity().equals(orderItem.getQuantityOriginal())) {
                refundType = "PARTIALREFUND";
            }

        }

        // Entire order will be refunded.
        if (refundType.equals("REFUND")) {
            // When nothing made the refund partial, the per-item list is cleared to null;
            // refundedItems and gratuityItems are kept.
            items = null;
        }

        // adding tax information
        if (orderDetails.getOrderTaxesServer() != null && orderDetails.getOrderTaxesServer().size() > 0) {
            orderTaxes = new ArrayList<>();
            // Each current order tax is matched to its original entry by tax id, and the entry
            // takes the original's id but the current tax per unit. Every match adds an entry, so
            // duplicate tax ids in the original list yield several entries. A tax with no match is
            // only logged.
            for (OrderItem orderTax : orderDetails.getOrderTaxesServer()) {
                boolean found = false;
                for (OrderItem orderTaxOriginal : orderDetails.getOrderTaxesServerOriginal()) {
                    if (orderTax.getTaxId().equals(orderTaxOriginal.getTaxId())) {
                        RefundOrderItem refundItem = new RefundOrderItem();
                        refundItem.setId(orderTaxOriginal.getId());
                        refundItem.setTaxId(orderTax.getTaxId());
                        refundItem.setTax(orderTax.getTaxPerUnit());
                        orderTaxes.add(refundItem);
                        found = true;
                    }
                }
                if (found == false) {
                    Logger.debug("Warning! No matching entry for self.orderDetails.orderTaxesServerOriginal");
                }
            }
        }

        // adding discounts information
        if (orderDetails.getOrderDiscounts() != null && orderDetails.getOrderDiscounts().size() > 0) {
            orderDiscounts = new ArrayList<>();
            for (OrderItem oredrDiscount : orderDetails.getOrderDiscounts()) {
                // Only discounts with a non-zero amount are sent. orderDiscounts stays empty if
                // none qualify, and stays null if the order has no discounts.
                if (BigDecimalKt.isNotZero(oredrDiscount.getDiscountAmount())) {
                    RefundOrderItem refundDiscount = new RefundOrderItem();
                    refundDiscount.setDiscountId(oredrDiscount.getDiscountId());
                    refundDiscount.setId(oredrDiscount.getId());
                    refundDiscount.setDiscount(oredrDiscount.getDiscountAmount());
                    orderDiscounts.add(refundDiscount);
                }
            }
        }

        // Order-level totals are copied from the order details as they stand now, and
        // refundedAmount restarts at zero for the payments added afterwards.
        amountToBeRefunded = orderDetails.getOrderAmount();
        refundedAmount = BigDecimal.ZERO;
        discount = orderDetails.getDiscountSum();
        tax = orderDetails.getTaxAmount();
        meta = orderDetails.getMeta();

        tipAmount = orderDetails.getTipsToRefund();
        subTotalToBeRefunded = orderDetails.getOrderSubTotal();

        // remove gratuity entry from refunded entry
        if (orderDetails.getOrderItems().size() > 0 && orderDetails.getOrderItems().get(orderDetails.getOrderItems().size() - 1).isTypeGratuity()) {
            // This runs after the item loop, so a trailing gratuity item has already been read.
            // Removing it changes the list returned by the caller's order details.
            orderDetails.getOrderItems().remove(orderDetails.getOrderItems().size() - 1);
        }
    }

    public String getRefundMode() {
        return refundMode;
    }

    public void setRefundMode(String refundMode) {
        this.refundMode = refundMode;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getSubtotal() {
        return subTotalToBeRefunded;
    }

    public BigDecimal getAmountToBeRefunded() {
        return amountToBeRefunded;
    }

    public void setAmountToBeRefunded(BigDecimal amount) {
        this.amountToBeRefunded = amount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public OrderMeta getMeta() {
        return meta;
    }

    /**
     * Appends a payment, creating the list on first use. Its amount always adds to refundedAmount.
     * By payment it also adds to amountToBeRefunded, while by item that total stays at the order
     * amount. Example: by payment, adding 10.00 and then 5.00 gives 15.00 for both totals.
     */
    public void addPayment(RefundPayment payment) {
        if (payments == null) {
            payments = new ArrayList<>();
        }

        payments.add(payment);

        if (refundBasis == RefundBasis.ByPayment) {
            amountToBeRefunded = amountToBeRefunded.add(payment.getAmountToBeRefunded());
        }

        refundedAmount = refundedAmount.add(payment.getAmountToBeRefunded());
    }

    public ArrayList<OrderItem> getRefundedItems() {
        return refundedItems;
    }

    public BigDecimal getCashRounding() {
        return cashRounding;
    }

    public void setCashRounding(BigDecimal cashRounding) {
        this.cashRounding = cashRounding;
    }
}
