/*
 * Common base for refund-style tasks: subclasses fill in refundedPayment, and completion posts it
 * on the EventBus as a refund event.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import org.greenrobot.eventbus.EventBus;
import unnamed.PaymentRefund;

public class BaseRefundTransactionTask extends TransactionTask {
    /**
     * Set by subclass constructors rather than here; whatever it holds at completion, even null,
     * is what the event carries.
     */
    public PaymentRefund refundedPayment;

    public BaseRefundTransactionTask(TransactionType transactionType) {
        super(transactionType);
    }

    @Override
    public void completeTask() {
        EventBus.getDefault().post(new PaymentGateway.GatewayRefundEvent(this.refundedPayment));
        super.completeTask();
    }
}
