/*
 * Settles a batch of transactions one at a time, using a cursor into the list. The current entry
 * is turned into a capture request, which is kept on the task. When the batch ends, a
 * settlement-complete event carrying completeMessage is posted.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import unnamed.DateFormats;
import unnamed.PaymentRequest;

public class SettleTransactionTask extends TransactionTask {
    public PaymentRequest capturePaymentRequest;
    /**
     * Free-form text carried by the completion event; null if never set.
     */
    public String completeMessage;
    /**
     * Starts at 0 and is public; nothing in this class moves it, so whoever steps through the
     * batch advances it.
     */
    public int currentIndex;
    public final ArrayList<BaseTransactionInfo> transactions;

    public BaseTransactionInfo currentTransaction() {
        // Past the end means the batch is done, e.g. with 3 transactions an index of 3 returns
        // null; a null list is treated the same way.
        if (this.transactions == null || this.currentIndex >= this.transactions.size()) {
            return null;
        }
        return this.transactions.get(this.currentIndex);
    }

    /**
     * Needs currentTransaction() to be non-null, otherwise the first getter call throws a
     * NullPointerException.
     */
    public PaymentRequest createCapturePaymentRequest() {
        BaseTransactionInfo currentTransaction = currentTransaction();
        // A new request replaces the stored one on each call, so capturePaymentRequest always
        // refers to the last transaction built.
        this.capturePaymentRequest = new PaymentRequest();
        this.capturePaymentRequest.setOrderId(currentTransaction.getOrderId());
        this.capturePaymentRequest.setPaymentInfoId(currentTransaction.getPaymentInfoId());
        // Stamped with the time of this call, not the time the transaction was created.
        this.capturePaymentRequest.setPaymentRequestTime(DateFormats.formatNowDateTime());
        this.capturePaymentRequest.setAmount(currentTransaction.getAmountToBeCaptured());
        this.capturePaymentRequest.setTipAmount(currentTransaction.getTipAmount());
        return this.capturePaymentRequest;
    }

    public SettleTransactionTask(ArrayList<BaseTransactionInfo> transactions) {
        super(TransactionType.SettleTransactions);
        this.transactions = transactions;
        this.currentIndex = 0;
    }

    @Override
    public void completeTask() {
        EventBus.getDefault().post(new PaymentGateway.GatewaySettlementCompleteEvent(this.completeMessage));
        super.completeTask();
    }
}
