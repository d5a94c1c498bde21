/*
 * Runs one gateway task at a time. processTask makes a task current and hands it, on a single
 * worker thread, to the abstract handler that matches its type. Handlers call updateTask to run
 * the same task again, and taskCompleted to finish it and fire its event. cancelTask drops the
 * task silently. The currentTask field is the shared state between caller threads and the worker,
 * and null means the processor is idle.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

import java.util.Date;
import java.util.Timer;

import unnamed.Logger;
import unnamed.ThreadUtil;

public abstract class TransactionTaskProcessor {
    protected Timer activeTimer;
    /**
     * The one task in flight; read on the worker thread at run time, so it can change or become
     * null between scheduling and execution.
     */
    protected TransactionTask currentTask;

    protected abstract void processAdjustTipTask(AdjustTransactionTask adjustTransactionTask);

    protected abstract void processCancelTransactionTask(RefundVoidTransactionTask refundVoidTransactionTask);

    protected abstract void processOpenMSRTask(OpenMSRTask openMSRTask);

    protected abstract void processPaymentTask(ProcessPaymentTransactionTask processPaymentTransactionTask);

    protected abstract void processRecordNonCreditTask(RecordNonCreditTransactionTask recordNonCreditTransactionTask);

    protected abstract void processRefundCreditTask(RefundCreditTransactionTask refundCreditTransactionTask);

    protected abstract void processRefundTransactionTask(RefundVoidTransactionTask refundVoidTransactionTask);

    protected abstract void processSettleTransactionTask(SettleTransactionTask settleTransactionTask);

    /**
     * Hook for subclasses to refuse a task; returning false still leaves the task set as current.
     */
    public boolean canProcessTask(TransactionTask transactionTask) {
        return true;
    }

    /**
     * This and the getters below give a typed view of the current task, or null when there is none
     * or it is of another kind.
     */
    public ProcessPaymentTransactionTask processPaymentTask() {
        if (this.currentTask instanceof ProcessPaymentTransactionTask) {
            return (ProcessPaymentTransactionTask) this.currentTask;
        }
        return null;
    }

    protected RecordNonCreditTransactionTask recordNonCreditTransactionTask() {
        if (this.currentTask instanceof RecordNonCreditTransactionTask) {
            return (RecordNonCreditTransactionTask) this.currentTask;
        }
        return null;
    }

    protected AdjustTransactionTask adjustTask() {
        if (this.currentTask instanceof AdjustTransactionTask) {
            return (AdjustTransactionTask) this.currentTask;
        }
        return null;
    }

    public SettleTransactionTask settleTask() {
        if (this.currentTask instanceof SettleTransactionTask) {
            return (SettleTransactionTask) this.currentTask;
        }
        return null;
    }

    public RefundVoidTransactionTask refundVoidTask() {
        if (this.currentTask instanceof RefundVoidTransactionTask) {
            return (RefundVoidTransactionTask) this.currentTask;
        }
        return null;
    }

    protected RefundCreditTransactionTask refundCreditTask() {
        if (this.currentTask instanceof RefundCreditTransactionTask) {
            return (RefundCreditTransactionTask) this.currentTask;
        }
        return null;
    }

    protected OpenMSRTask openMSRTask() {
        if (this.currentTask instanceof OpenMSRTask) {
            return (OpenMSRTask) this.currentTask;
        }
        return null;
    }

    public final boolean processTask(TransactionTask transactionTask) {
        // Uses equals, so a task equal to the current one is accepted again; this is what lets
        // updateTask re-run the task in flight.
        if (this.currentTask != null && !transactionTask.equals(this.currentTask)) {
            Logger.debug("already processing another task!");
            return false;
        }
        // Set before the dispatch check, so even a task canProcessTask rejects occupies the
        // processor until cancelTask or taskCompleted clears it.
        this.currentTask = transactionTask;
        refreshActiveTimer();
        if (canProcessTask(transactionTask)) {
            ThreadUtil.runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field rather than the argument; if the task was cleared before
                    // this runs, nothing is dispatched.
                    if (TransactionTaskProcessor.this.currentTask == null) {
                        Logger.debug("current task = null");
                        return;
                    }
                    try {
                        // Only the first pass stamps timeStarted, so re-runs through updateTask
                        // keep the original start and timeElapsed keeps counting from it.
                        if (TransactionTaskProcessor.this.currentTask.timeStarted == null) {
                            Logger.debug("start task");
                            TransactionTaskProcessor.this.currentTask.timeStarted = new Date();
                        } else {
                            Logger.debug("process task");
                        }
                        // Each case casts to a fixed subclass, so a task's type must match its
                        // class, or the cast throws a ClassCastException.
                        switch (TransactionTaskProcessor.this.currentTask.transactionType) {
                            case ProcessPayment:
                                TransactionTaskProcessor.this.processPaymentTask((ProcessPaymentTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            // Refund and RefundFallback share one handler; Void goes to a separate
                            // cancel handler even though it uses the same task class.
                            case Refund:
                            case RefundFallback:
                                TransactionTaskProcessor.this.processRefundTransactionTask((RefundVoidTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case Void:
                                TransactionTaskProcessor.this.processCancelTransactionTask((RefundVoidTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case Adjust:
                                TransactionTaskProcessor.this.processAdjustTipTask((AdjustTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case RecordNonCredit:
                                TransactionTaskProcessor.this.processRecordNonCreditTask((RecordNonCreditTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case RefundCredit:
                                TransactionTaskProcessor.this.processRefundCreditTask((RefundCreditTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case SettleTransactions:
                                TransactionTaskProcessor.this.processSettleTransactionTask((SettleTransactionTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            case OpenMSR:
                                TransactionTaskProcessor.this.processOpenMSRTask((OpenMSRTask) TransactionTaskProcessor.this.currentTask);
                                return;
                            // CloseMSR and GenerateToken have no handler and land here, so such a
                            // task stays current without any handler being called.
                            default:
                                return;
                        }
                    } catch (NullPointerException e) {
                        // the task can be cleared by another thread while it is being processed
                        Logger.debug("current task = null");
                        Logger.errorThrowable(e);
                    }
                }
            });
        }
        // Returns true whenever the task was made current, whether or not it was dispatched.
        return true;
    }

    private void refreshActiveTimer() {
    }

    private void stopActiveTimer() {
    }

    /**
     * Stamps timeUpdated so timeProcessing restarts from now, then re-submits the current task on
     * the worker thread.
     */
    public final void updateTask() {
        Logger.debug("update task");
        if (this.currentTask != null) {
            this.currentTask.timeUpdated = new Date();
            Logger.debug("time elapsed: " + this.currentTask.timeElapsed());
            ThreadUtil.runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when this runs; if the task was cleared first, processTask
                    // gets null and, with the default canProcessTask, stores null and the inner
                    // runnable returns on the null check.
                    TransactionTaskProcessor.this.processTask(TransactionTaskProcessor.this.currentTask);
                }
            });
        }
    }

    protected final void taskCompleted() {
        Logger.debug("task completed");
        // Kept in a local because clearTask nulls the field before completeTask runs.
        TransactionTask completedTask = this.currentTask;
        if (completedTask != null) {
            completedTask.timeFinished = new Date();
            Logger.debug("time elapsed: " + completedTask.totalTime());
            // Clearing happens before the completion event is posted, so a subscriber that reacts
            // by calling processTask finds the processor free and is not rejected.
            clearTask();
            completedTask.completeTask();
        }
    }

    /**
     * Unlike taskCompleted, this sets no timeFinished and does not call completeTask, so no result
     * event is posted.
     */
    public void cancelTask() {
        Logger.debug("cancel task");
        clearTask();
    }

    private void clearTask() {
        stopActiveTimer();
        this.currentTask = null;
    }
}
