/*
 * Refund or void task whose type is chosen by the caller, carrying the payment details, the
 * amount, the refund record and the gateway transaction id.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.math.BigDecimal;

import unnamed.PaymentRefund;

public class RefundVoidTransactionTask extends BaseRefundTransactionTask {
    public BigDecimal refundAmount;
    public final PaymentDetails refundPayment;
    public String transactionId;

    public RefundVoidTransactionTask(TransactionType transactionType, PaymentDetails paymentDetails, BigDecimal refundAmount, PaymentRefund paymentRefund, String transactionId) {
        // The processor routes Refund and RefundFallback to its refund handler and Void to its
        // cancel handler, so the type passed here should be one of those three.
        super(transactionType);
        this.refundPayment = paymentDetails;
        this.refundAmount = refundAmount;
        this.refundedPayment = paymentRefund;
        this.transactionId = transactionId;
    }
}
