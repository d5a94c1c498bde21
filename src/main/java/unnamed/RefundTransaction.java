/*
 * Builds a refund request for an order and keeps track of the payments refunded under it. The
 * static factories create a Refund, prepare it from the order by payment or by item, and record
 * that basis. addRefundedPayment then appends each refunded payment and updates the Refund's
 * running amount and tip according to the basis. orderDetails, refundType and refundTotal have no
 * @Expose.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RefundTransaction extends BaseRequest {
    @Expose
    @SerializedName("refundRequest")
    private Refund refundRequest;

    @Expose
    @SerializedName("refundedPayments")
    private ArrayList<PaymentRefund> refundedPayments;
    private OrderDetails orderDetails;
    // not a part of response
    private Refund.RefundBasis refundType;
    private BigDecimal refundTotal;

    /**
     * The list and total start empty and zero. refundRequest and refundType stay null until set,
     * and the factories set both.
     */
    public RefundTransaction() {
        refundedPayments = new ArrayList<PaymentRefund>();
        refundTotal = BigDecimal.ZERO;
    }

    /**
     * The Refund must be attached before setupPaymentRefund is reached through getRefundRequest.
     * The basis must be set before any addRefundedPayment, because it chooses that method's
     * branch.
     */
    public static RefundTransaction createPaymentRefund(OrderDetails orderDetails) {
        RefundTransaction refundTransaction = new RefundTransaction();
        refundTransaction.setOrderDetails(orderDetails);
        refundTransaction.setRefundRequest(new Refund());
        refundTransaction.getRefundRequest().setupPaymentRefund(orderDetails);
        refundTransaction.setProvider(Refund.RefundBasis.ByPayment);
        return refundTransaction;
    }

    public static RefundTransaction createItemRefund(OrderDetails orderDetails) {
        RefundTransaction refundTransaction = new RefundTransaction();
        refundTransaction.setOrderDetails(orderDetails);
        refundTransaction.setRefundRequest(new Refund());
        refundTransaction.getRefundRequest().setupItemRefund(orderDetails);
        refundTransaction.setProvider(Refund.RefundBasis.ByItem);
        return refundTransaction;
    }

    public Refund getRefundRequest() {
        return refundRequest;
    }

    public void setRefundRequest(Refund refundRequest) {
        this.refundRequest = refundRequest;
    }

    public ArrayList<PaymentRefund> getRefundedPayments() {
        return refundedPayments;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * Sets refundType, the refund basis that addRefundedPayment branches on.
     */
    public void setProvider(Refund.RefundBasis refundType) {
        this.refundType = refundType;
    }


    /**
     * Only setRefundTotal changes this value; addRefundedPayment does not touch it.
     */
    public BigDecimal getRefundTotal() {
        return refundTotal;
    }

    public void setRefundTotal(BigDecimal refundTotal) {
        this.refundTotal = refundTotal;
    }

    /**
     * Appends the payment whatever its outcome. If the basis is null (no-arg constructor without
     * setProvider), the second branch runs.
     */
    public void addRefundedPayment(PaymentRefund paymentRefund) {
        this.refundedPayments.add(paymentRefund);

        // by payment: add the refunded amount and tip to refundRequest; otherwise subtract the refund amount
        if (refundType == Refund.RefundBasis.ByPayment) {
            // Only successful refunds count toward the total, so a running 10.00 plus a 4.00
            // refund becomes 14.00. The tip is added only when it is above zero.
            if (paymentRefund.getPaymentResponse().isStatusSuccess()) {
                refundRequest.setAmountToBeRefunded(refundRequest.getAmountToBeRefunded().add(paymentRefund.getPaymentRequest().getAmountToBeRefunded()));
                if (BigDecimalKt.isPositive(paymentRefund.getPaymentRequest().getTipAmount())) {
                    refundRequest.setTipAmount(refundRequest.getTipAmount().add(paymentRefund.getPaymentRequest().getTipAmount()));
                }
            }
        } else if (paymentRefund.getRefundAmount() != null && BigDecimalKt.isPositive(paymentRefund.getRefundAmount())) {
            // This branch checks no response status, and it subtracts the same refundAmount from
            // both the amount and the tip. A refundAmount of 5.00 turns an amount of 20.00 into
            // 15.00 and lowers the tip by 5.00 as well.
            refundRequest.setAmountToBeRefunded(refundRequest.getAmountToBeRefunded().subtract(paymentRefund.getRefundAmount()));
            refundRequest.setTipAmount(refundRequest.getTipAmount().subtract(paymentRefund.getRefundAmount()));
        }
    }

}
