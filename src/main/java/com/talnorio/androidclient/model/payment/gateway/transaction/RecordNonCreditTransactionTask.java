/*
 * Task recording a non-credit tender of a given amount; it does not override completeTask, so
 * completion posts no event.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import java.math.BigDecimal;

import unnamed.OrderPaymentState;

public class RecordNonCreditTransactionTask extends TransactionTask {
    public final BigDecimal amount;
    public final OrderPaymentState.TenderType tenderType;

    public RecordNonCreditTransactionTask(OrderPaymentState.TenderType tenderType, BigDecimal amount) {
        super(TransactionType.RecordNonCredit);
        this.tenderType = tenderType;
        this.amount = amount;
    }
}
