/*
 * Refund task of type RefundCredit whose refund record, given at construction, is posted on
 * completion.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import unnamed.PaymentRefund;

public class RefundCreditTransactionTask extends BaseRefundTransactionTask {
    public RefundCreditTransactionTask(PaymentRefund paymentRefund) {
        super(TransactionType.RefundCredit);
        this.refundedPayment = paymentRefund;
    }
}
