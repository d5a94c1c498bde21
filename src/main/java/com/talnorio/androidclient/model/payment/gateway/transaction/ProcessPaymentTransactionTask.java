/*
 * Task that charges an order, holding the order details and the payment. On completion it posts
 * one of two EventBus events, chosen by whether the payment went through the server.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import org.greenrobot.eventbus.EventBus;
import unnamed.Payment;

public class ProcessPaymentTransactionTask extends TransactionTask {
    /**
     * Defaults to false, so unless it is set before completion the record-payment event is posted
     * instead of the gateway payment event.
     */
    public boolean isServerPayment;
    public final OrderDetails orderDetails;
    public final Payment orderPayment;

    public ProcessPaymentTransactionTask(OrderDetails orderDetails, Payment orderPayment) {
        super(TransactionType.ProcessPayment);
        this.orderDetails = orderDetails;
        this.orderPayment = orderPayment;
    }

    @Override
    public void completeTask() {
        if (this.isServerPayment) {
            EventBus.getDefault().post(new PaymentGateway.GatewayPaymentEvent(this.orderPayment));
        } else {
            EventBus.getDefault().post(new PaymentGateway.RecordGatewayPaymentEvent(this.orderPayment));
        }
        super.completeTask();
    }
}
