/*
 * Base for every gateway task: it holds the task type and four timestamps from which elapsed and
 * total durations in milliseconds are worked out. Subclasses override completeTask to post their
 * result event and then call super.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import java.util.Date;

public class TransactionTask {
    /**
     * Set when the object is built; the other timestamps stay null until the processor sets them.
     */
    public final Date timeCreated = new Date();
    public Date timeFinished;
    public Date timeStarted;
    public Date timeUpdated;
    public TransactionType transactionType;

    public enum TransactionType {
        ProcessPayment,
        Refund,
        RefundFallback,
        Void,
        RefundCredit,
        Adjust,
        SettleTransactions,
        RecordNonCredit,
        OpenMSR,
        CloseMSR,
        GenerateToken
    }

    public TransactionTask(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Returns 0 before the task has started, so an unstarted task never shows a negative or huge
     * duration.
     */
    public long timeElapsed() {
        if (this.timeStarted == null) {
            return 0;
        }
        return new Date().getTime() - this.timeStarted.getTime();
    }

    /**
     * Measures from the last update if there was one, otherwise falls back to time since start.
     */
    public long timeProcessing() {
        if (this.timeUpdated == null) {
            return timeElapsed();
        }
        return new Date().getTime() - this.timeUpdated.getTime();
    }

    /**
     * Fixed once both ends are known, e.g. a start at 1000 ms and a finish at 3500 ms gives 2500.
     * Until then it equals the still-growing timeElapsed().
     */
    public long totalTime() {
        if (this.timeFinished == null || this.timeStarted == null) {
            return timeElapsed();
        }
        return this.timeFinished.getTime() - this.timeStarted.getTime();
    }

    /**
     * No-op here, so task types that do not override it post nothing when completed.
     */
    public void completeTask() {
    }
}
