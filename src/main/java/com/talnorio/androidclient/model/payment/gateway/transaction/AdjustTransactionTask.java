/*
 * Task for a tip adjustment on an existing transaction, holding the request and, once the gateway
 * answers, its response; on completion both go out on the EventBus as an adjust-tip event.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import org.greenrobot.eventbus.EventBus;
import unnamed.Payment;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse2;

public class AdjustTransactionTask extends TransactionTask {
    public final PaymentRequest adjustTipRequest;
    /**
     * Not final and unset by the constructor; if completeTask runs before it is filled, the posted
     * Payment carries a null response.
     */
    public PaymentResponse2 adjustTipResponse;
    public final String transactionId;

    public AdjustTransactionTask(String transactionId, PaymentRequest adjustTipRequest) {
        super(TransactionType.Adjust);
        this.transactionId = transactionId;
        this.adjustTipRequest = adjustTipRequest;
    }

    @Override
    public void completeTask() {
        // Posts before calling super, so subscribers get the event before the base completion
        // step.
        EventBus.getDefault().post(new PaymentGateway.GatewayAdjustTipEvent(new Payment(this.adjustTipRequest, this.adjustTipResponse, null)));
        super.completeTask();
    }
}
