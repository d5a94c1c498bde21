/*
 * Base payment gateway, cached per processor code and card reader, that turns card-reader,
 * payment, non-credit, tip-adjust, refund/void and settlement requests into transaction tasks
 * handed to the inherited processTask. The processor calls back the matching process...Task
 * override. Results are then written onto the current task through the record...Response and
 * completeSettlement helpers, which end with taskCompleted or updateTask. In this base form,
 * payments and settlements go to the server through PaymentSender with Retrofit callbacks, and tip
 * adjusts succeed locally. Refund processing does nothing. Status, settlement and
 * confirmation-dialog events are posted on the default EventBus.
 */
package com.talnorio.androidclient.model.payment.gateway;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.transaction.AdjustTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.OpenMSRTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.ProcessPaymentTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.RecordNonCreditTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.RefundCreditTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.RefundVoidTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.SettleTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.TransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.TransactionTaskProcessor;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DialogButton;
import unnamed.DialogParams;
import unnamed.EmptyResponse;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.OrderPaymentRequest;
import unnamed.OrderPaymentState;
import unnamed.PaymentDetailsResponse;
import unnamed.PaymentInfoRequest;
import unnamed.PaymentRefund;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse2;
import unnamed.PaymentSender;
import unnamed.Payment;
import unnamed.RefundPayment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentGateway extends TransactionTaskProcessor {
    //region Gateway Singleton
    private static PaymentGateway currentGateway = null;
    /**
     * Together with currentGateway, these hold the processor code and card reader the cached
     * gateway was built for; clearGateway resets all three.
     */
    private static String currentProcessorCode = null;
    private static String currentCardReader = null;

    public static PaymentGateway getInstance() {
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        String currentProcessor = merchantData.merchantStoreInfo().getProcessorCode();
        String currentReader = merchantData.getCardReader();

        PaymentGateway gateway = currentGateway;
        // A new gateway is built unless both cached values are non-null and equal to the
        // merchant's current ones. For example, cached processor A with reader R against current A
        // with reader S gives a new instance. If either current value is null the test fails on
        // the next call too, so every call builds another gateway.
        if (!(currentProcessorCode != null && currentProcessorCode.equals(currentProcessor) &&
                currentCardReader != null && currentCardReader.equals(currentReader))) {
            //processor or card reader changed, so create a new instance
            gateway = FlavorPaymentGatewayProvider.createPaymentGateway();
            currentGateway = gateway;
        }
        // The current values are stored even when null, so the next call compares against them.
        currentProcessorCode = currentProcessor;
        currentCardReader = currentReader;

        return gateway;
    }

    /**
     * Destroys the cached gateway and forgets the processor and reader, so the next getInstance() always
     * builds a fresh instance.
     */
    public static void clearGateway() {
        if (currentGateway != null) {
            currentGateway.destroy();
            currentGateway = null;
        }
        currentProcessorCode = null;
        currentCardReader = null;
    }
    //endregion

    //region Gateway Features

    public enum GatewayFeature {
        MagStripeReader,
        EMV,
        Payments,
        CustomTipAmounts,
        ServerPreAuth,
        ClientPreAuth,
        TipAdjust,
        SaleTipAdjust,
        Refunds,
        PartialRefunds,
        LinkedRefunds,
        UnlinkedRefunds,
        Tokenization,
        OnDeviceManualEntry,
        WebCardPayments,
        SemiIntegrated,
        RecordNonCredit,
        AccountLogin,
        TerminalId,
        UnencryptedCardReader
    }

    /**
     * In the base class only Payments, MagStripeReader, OnDeviceManualEntry, PartialRefunds and
     * CustomTipAmounts are true. Checks such as SaleTipAdjust in refundAdjustTip are therefore
     * false unless an overriding gateway returns true.
     */
    public boolean supports(GatewayFeature feature) {
        switch (feature) {
            case Payments:
            case MagStripeReader:
            case OnDeviceManualEntry:
            case PartialRefunds:
            case CustomTipAmounts:
                return true;
            default:
                return false;
        }
    }
    //endregion


    //region Transaction Status Display
    public static class TransactionStatusEvent {
        public TransactionStatus status;
        public String message;
        public TransactionStatusEvent(TransactionStatus status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    public enum TransactionStatus {
        CardEntry,
        CardEntered,
        PinPad,
        Processing,
        Warning,
        Success,
        Cancelled,
        ECRFailure
    }

    /**
     * Uses a plain post, not a sticky one, so only subscribers registered at that moment receive
     * the status; the gateway keeps no copy.
     */
    public void transactionStatusChanged(TransactionStatus status, String message) {
        EventBus.getDefault().post(new TransactionStatusEvent(status, message));
    }
    //endregion


    //region Gateway Mag Read

    public class MagStripeReadEvent {
        /**
         * Unlike the other event classes here, the two mag-stripe events are non-static inner
         * classes, so an instance can only be created from a PaymentGateway instance and keeps a
         * reference to it.
         */
        public String status;
        public MagStripeReadEvent(String status) {
            this.status = status;
        }
    }

    public class MagStripeReadCompleteEvent {
        public CreditCard creditCard;
        public MagStripeReadCompleteEvent(CreditCard creditCard) {
            this.creditCard = creditCard;
        }
    }

    /**
     * Avoids queueing a second OpenMSR task: if one is already current it is refreshed through
     * updateTask, otherwise a new task is submitted.
     */
    public void activateMSR() {
        if (currentTask != null && currentTask.transactionType == TransactionTask.TransactionType.OpenMSR) {
            updateTask(); //open MSR is already the current task, so update it
        }
        else {
            Logger.debug("open MSR");
            processTask(new OpenMSRTask());
        }
    }

    /**
     * The base gateway has no reader to open, so the task completes at once; afterwards
     * deactivateMSR finds no OpenMSR task and does nothing.
     */
    @Override
    public void processOpenMSRTask(OpenMSRTask task) {
        Logger.debug("process open MSR");
        taskCompleted();
    }

    /**
     * Only ends the current task when it is the OpenMSR task, so calling this during a payment or
     * refund leaves that task untouched.
     */
    public void deactivateMSR() {
        if (currentTask != null && currentTask.transactionType == TransactionTask.TransactionType.OpenMSR) {
            Logger.debug("close MSR");
            taskCompleted();
        }
    }
    //endregion


    //region Gateway Payment
    public static class GatewayPaymentEvent {
        public Payment orderPayment;
        public GatewayPaymentEvent(Payment orderPayment) {
            this.orderPayment = orderPayment;
        }
    }

    public static class RecordGatewayPaymentEvent {
        public Payment orderPayment;
        public RecordGatewayPaymentEvent(Payment orderPayment) {
            this.orderPayment = orderPayment;
        }
    }


    /**
     * The amount is read for logging, so orderPayment must already carry a PaymentRequest; the
     * sending happens when the processor calls processPaymentTask.
     */
    public void processPayment(OrderDetails orderDetails, Payment orderPayment) {
        Logger.debug("pay order: " + orderDetails.getId() +
                " - " + orderDetails.getTransactionCode() +
                " amount: " + CurrencyFormatter.formatCurrency(orderPayment.getPaymentRequest().getAmount()));
        processTask(new ProcessPaymentTransactionTask(orderDetails, orderPayment));
    }

    /**
     * Marks the task as a server payment and clears any earlier response before sending, so the
     * payment only carries a response once recordPaymentResponse stores this attempt's result.
     */
    @Override
    public void processPaymentTask(ProcessPaymentTransactionTask task) {
        Logger.debug("process payment");
        task.isServerPayment = true;
        task.orderPayment.setPaymentResponse(null);
        PaymentSender.recordPayment(task.orderDetails, task.orderPayment, processPaymentCallback());
    }

    /**
     * Holds the most recently built callback; each processPaymentTask call replaces it with a
     * fresh one.
     */
    private Callback<PaymentInfoRequest> processPaymentCallback;

    private Callback<PaymentInfoRequest> processPaymentCallback() {
        processPaymentCallback = new Callback<PaymentInfoRequest>() {
            @Override
            public void onResponse(Call<PaymentInfoRequest> call, Response<PaymentInfoRequest> response) {
                // The task is looked up when the response arrives, not captured at send time, so
                // the payment task must still be current; results go to whatever order and payment
                // it holds then.
                ProcessPaymentTransactionTask currentTask = processPaymentTask();
                OrderDetails orderDetails = currentTask.orderDetails;
                Payment orderPayment = currentTask.orderPayment;
                PaymentResponse2 status = new PaymentResponse2();
                // Starts as FAILED and becomes SUCCESS only when both the envelope and the payment
                // details report success; every other branch fills in the error fields instead.
                status.setStatus("FAILED");

                if (response.isSuccessful()) {
                    PaymentInfoRequest paymentInfoRequest = response.body();
                    PaymentDetails paymentDetails = paymentInfoRequest.getPaymentInfo();
                    if (paymentInfoRequest.isResponseOK() && paymentDetails.isStatusSuccess()) {
                        PaymentRequest paymentRequest = orderPayment.getPaymentRequest();
                        status.setStatus("SUCCESS");
                        Logger.debug("payment was successful orderid: "  + orderDetails.getId());
                        orderPayment.setPaymentDetails(paymentDetails);
                        // A payment already flagged processed is kept as a pre-auth entry and
                        // leaves the paid amount unchanged; only other payments add to it and
                        // clear the order's pre-auth data.
                        if (orderPayment.processed) {
                            orderDetails.getPreAuthPayments().add(paymentDetails);
                        }
                        else {
                            orderDetails.getPaymentDetails().add(paymentDetails);
                            // Cash back is checked before tip, so when both are positive only the
                            // cash back is excluded from the paid amount. Example: amount 60.00
                            // with cash back 20.00 records the card entry, adds a CASH entry of
                            // -20.00, and raises the paid amount by 40.00.
                            if (BigDecimalKt.isPositive(paymentRequest.getCashBackAmount())) {
                                // The cash entry is a clone of the card details with only type and
                                // amount replaced, so its other fields match the card payment's.
                                PaymentDetails cashPayment = paymentInfoRequest.getPaymentInfo().clone();
                                cashPayment.setPaymentType("CASH");
                                cashPayment.setPaymentAmount(paymentRequest.getCashBackAmount().negate());
                                orderDetails.getPaymentDetails().add(cashPayment);
                                BigDecimal paidAmount = paymentRequest.getAmount().subtract(paymentRequest.getCashBackAmount());
                                orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(paidAmount));
                            }
                            else if (BigDecimalKt.isPositive(paymentRequest.getTipAmount())) {
                                BigDecimal paidAmount = paymentRequest.getAmount().subtract(paymentRequest.getTipAmount());
                                orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(paidAmount));
                            }
                            else {
                                orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(paymentRequest.getAmount()));
                            }
                            // After a successful non-pre-auth payment, the stored pre-auth data
                            // for the order and its pre-auth list are dropped and the
                            // pre-calculated payment values are reset.
                            talnorio.getInstance().getAppComponent().getMerchantData().removePreAuthorizedDataForOrder(orderDetails);
                            orderDetails.getPreAuthPayments().clear();
                            orderDetails.clearPreCalculatedPaymentsValues();
                        }
                    }
                    else {
                        // The server answered but rejected the payment: the code comes from the
                        // envelope's status and the message from its error text.
                        status.setErrorCode(paymentInfoRequest.getResponseCode().getStatusCode().toString());
                        status.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                        status.setErrorMessage(paymentInfoRequest.errorMessage());
                    }
                }
                else {
                    // HTTP-level failure: the status code becomes the error code, so 500 becomes
                    // "500", and the HTTP message becomes the error message.
                    status.setErrorCode(response.code() + "");
                    status.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                    status.setErrorMessage(response.message());
                }
                // Every response outcome ends here, which stores the status on the current task
                // and completes it.
                recordPaymentResponse(status);
            }

            @Override
            public void onFailure(Call<PaymentInfoRequest> call, Throwable t) {
                // A network or parsing failure has no code, only the exception's localized
                // message.
                Logger.debugThrowable(t);
                PaymentResponse2 status = new PaymentResponse2();
                status.setStatus("FAILED");
                status.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                status.setErrorMessage(t.getLocalizedMessage());
                recordPaymentResponse(status);
            }
        };
        return processPaymentCallback;
    }

    public void recordNonCredit(OrderPaymentState.TenderType tenderType, BigDecimal amount) {
        Logger.debug("record non-credit payment: " + tenderType + " amount: " + amount);
        processTask(new RecordNonCreditTransactionTask(tenderType, amount));
    }

    /**
     * The base gateway has nothing to send for non-credit tenders, so the task completes at once.
     */
    @Override
    public void processRecordNonCreditTask(RecordNonCreditTransactionTask task) {
        Logger.debug("process record non-credit payment");
        taskCompleted();
    }

    /**
     * Single exit for payment results from both callback paths; if no payment task is current, the
     * status is dropped and taskCompleted is not called.
     */
    protected final void recordPaymentResponse(PaymentResponse2 paymentStatus) {
        ProcessPaymentTransactionTask currentTransactionTask = processPaymentTask();
        if (currentTransactionTask != null) {
            currentTransactionTask.orderPayment.setPaymentResponse(paymentStatus);
            taskCompleted();
        }
    }

    //endregion

    /*
        Tips
     */

    public enum GatewayTipType {
        None,
        PreProcess,
        OnReader,
        PostProcessAdjust
    }

    /**
     * Retail stores get no tips; every other store adjusts tips after processing. The four
     * is...Tip helpers all call this, so overriding it changes them all.
     */
    public GatewayTipType gatewayTipType() {
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail() ? GatewayTipType.None : GatewayTipType.PostProcessAdjust;
    }

    public boolean isNoTip() {
        return gatewayTipType() == GatewayTipType.None;
    }

    public boolean isPreProcessTip() {
        return gatewayTipType() == GatewayTipType.PreProcess;
    }

    public boolean isTipOnReader() {
        return gatewayTipType() == GatewayTipType.OnReader;
    }

    public boolean isPostProcessAdjustTip() {
        return gatewayTipType() == GatewayTipType.PostProcessAdjust;
    }

    //region Adjust
    public static class GatewayAdjustTipEvent {
        public Payment adjustTipPayment;
        public GatewayAdjustTipEvent(Payment adjustTipPayment) {
            this.adjustTipPayment = adjustTipPayment;
        }
    }

    public void adjustTipAmount(PaymentRequest paymentRequest, String capturePaymentId) {
        Logger.debug("adjust tip: " + paymentRequest.getOrderId() + " payment: " +  paymentRequest.getPaymentInfoId() +
                " amount: " + paymentRequest.getAmount() + " tip: " + paymentRequest.getTipAmount());
        processTask(new AdjustTransactionTask(capturePaymentId, paymentRequest));
    }

    /**
     * The base gateway accepts every tip adjustment locally, reporting SUCCESS without a network
     * call.
     */
    @Override
    public void processAdjustTipTask(AdjustTransactionTask task) {
        Logger.debug("process adjust tip");
        PaymentResponse2 status = new PaymentResponse2();
        status.setStatus("SUCCESS");
        recordAdjustTipResponse(status);
    }

    /**
     * Stores the result on the current adjust task before completing it, so that task must still
     * be current when this runs.
     */
    protected final void recordAdjustTipResponse(PaymentResponse2 paymentStatus) {
        adjustTask().adjustTipResponse = paymentStatus;
        taskCompleted();
    }
    //endregion

    //region Refund
    public static class GatewayRefundEvent {
        public PaymentRefund refundedPayment;
        public GatewayRefundEvent(PaymentRefund refundedPayment) {
            this.refundedPayment = refundedPayment;
        }
    }

    /**
     * Chooses the task type by comparing the refund with the full payment amount. compareTo
     * ignores scale, so 25.0 against 25.00 gives Void, while 10.00 of a 25.00 payment gives
     * Refund.
     */
    public void refundTransaction(PaymentDetails paymentDetails, BigDecimal refundAmount) {
        Logger.debug("refund: " + paymentDetails.getId() + " - " + paymentDetails.getCardLast4Digit() + " amount: " + CurrencyFormatter.formatCurrency(refundAmount));
        RefundVoidTransactionTask task;
        processTask(task = new RefundVoidTransactionTask(paymentDetails.getPaymentAmount().compareTo(refundAmount) == 0 ?
                TransactionTask.TransactionType.Void : TransactionTask.TransactionType.Refund,
                paymentDetails, refundAmount, new PaymentRefund(paymentDetails, refundAmount),
                paymentDetails.getProcessorTransactionCode()));
    }

    /**
     * Settled payments go through refundTransaction, which still picks Void when the cancellable
     * amount equals the payment amount; unsettled ones are always voided for the cancellable
     * amount.
     */
    public void cancelTransaction(PaymentDetails paymentDetails) {
        if (paymentDetails.isSettled()) {
            refundTransaction(paymentDetails, paymentDetails.cancellablePaymentAmount());
        }
        else {
            BigDecimal cancelAmount = paymentDetails.cancellablePaymentAmount();
            Logger.debug("cancel: " + paymentDetails.getId() + " - " + paymentDetails.getCardLast4Digit() + " amount: " + CurrencyFormatter.formatCurrency(cancelAmount));
            processTask(new RefundVoidTransactionTask(TransactionTask.TransactionType.Void,
                    paymentDetails, cancelAmount, new PaymentRefund(paymentDetails, cancelAmount),
                    paymentDetails.getProcessorTransactionCode()));
        }
    }

    /**
     * Nothing happens here in the base gateway, and taskCompleted is not called, so the task stays
     * current.
     */
    @Override
    public void processRefundTransactionTask(RefundVoidTransactionTask task) {
    }

    @Override
    public void processCancelTransactionTask(RefundVoidTransactionTask task) {
    }

    /**
     * Splits the tip out of a refund only when the payment is neither captured nor settled. For a
     * sale, it also requires SaleTipAdjust support, which the base supports() never gives.
     */
    protected void refundAdjustTip(RefundVoidTransactionTask task) {
        if (!task.refundPayment.isCaptured() && !task.refundPayment.isSettled() &&
                (!task.refundPayment.isSale() || supports(GatewayFeature.SaleTipAdjust))) {
            PaymentDetails paymentDetails = task.refundPayment;
            PaymentRefund refundedPayment = task.refundedPayment;
            // Anything refunded beyond the refundable base amount is treated as tip. Example:
            // refundable 40.00, tip 8.00, refund 45.00 gives refundTip 5.00 and adjustTip 3.00.
            BigDecimal refundTip = task.refundAmount.subtract(paymentDetails.refundablePaymentAmount());
            BigDecimal adjustTip = paymentDetails.getTipAmount().subtract(refundTip);
            // When refundTip is zero or negative the refund fits within the base amount and
            // nothing is changed.
            if (BigDecimalKt.isPositive(refundTip)) {
                Logger.debug("tip refunded: " + refundTip + " remaining: " + adjustTip);
                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.setOrderId(paymentDetails.getOrderId());
                paymentRequest.setPaymentInfoId(paymentDetails.getId());
                paymentRequest.setTipAmount(adjustTip);
                paymentRequest.setPaymentRequestTime(DateFormats.formatNowDateTime());

                PaymentResponse2 status = new PaymentResponse2();
                status.setStatus("SUCCESS");

                Payment payment = new Payment();
                payment.setPaymentRequest(paymentRequest);
                payment.setPaymentResponse(status);

                OrderPaymentRequest orderPaymentRequest = new OrderPaymentRequest();
                orderPaymentRequest.addOrder(payment);

                OrderDetails orderDetails = new OrderDetails();
                orderDetails.setId(paymentDetails.getOrderId());
                orderDetails.setTransactionCode(paymentDetails.getId().toString());

                // Queues a tip record, already marked SUCCESS, that lowers the tip to adjustTip
                // rather than refunding the tip through the processor.
                PaymentSender.queueBatchTipReceipt(orderPaymentRequest);

                // The remaining refund then covers only the base amount; in the example 45.00
                // becomes 40.00.
                task.refundAmount = task.refundAmount.subtract(refundTip);

                // The refund request's amount, its tip and the processor's "amount" parameter are
                // kept in step with the reduced refund, and the refund record's amount is set to
                // refundTip.
                refundedPayment.getPaymentRequest().setAmountToBeRefunded(
                        refundedPayment.getPaymentRequest().getAmountToBeRefunded().subtract(refundTip));
                refundedPayment.getPaymentRequest().setTipAmount(BigDecimal.ZERO);
                refundedPayment.setRefundAmount(refundTip);
                refundedPayment.getPaymentRequest().getProcessorReqParams().put("amount",
                        refundedPayment.getPaymentRequest().getAmountToBeRefunded().toString());
            }
        }
    }

    /**
     * Wraps the unlinked refund request with an empty response that recordRefundResponse later
     * fills.
     */
    public void refundCredit(RefundPayment refundPayment) {
        Logger.debug("refund credit");
        PaymentRefund paymentRefund = new PaymentRefund();
        paymentRefund.setPaymentRequest(refundPayment);
        paymentRefund.setPaymentResponse(new PaymentResponse2());
        processTask(new RefundCreditTransactionTask(paymentRefund));
    }

    @Override
    public void processRefundCreditTask(RefundCreditTransactionTask task) {
    }

    /**
     * Pre-auth payments get a failed refund result carrying the given code and message. Other
     * payments switch the same task to RefundFallback and hand it back through updateTask instead
     * of completing it.
     */
    protected void attemptRefundFallback(RefundVoidTransactionTask task, String errorCode, String errorMessage) {
        if (task.refundPayment.isPreAuth()) {
            PaymentResponse2 paymentStatus = new PaymentResponse2();
            paymentStatus.setStatus("FAILED");
            paymentStatus.setErrorTitle(talnorio.getInstance().getString(R.string.RefundError));
            paymentStatus.setErrorCode(errorCode);
            paymentStatus.setErrorMessage(errorMessage);
            recordRefundResponse(paymentStatus);
        }
        else {
            Logger.debug("void/adjust auth failed refund fallback");
            task.transactionType = TransactionTask.TransactionType.RefundFallback;
            updateTask();
        }
    }

    /**
     * Writes the result onto the current task's refund object according to its type. Other types
     * store nothing, but taskCompleted still runs. currentTask is dereferenced, so it must be set.
     */
    protected final void recordRefundResponse(PaymentResponse2 paymentStatus) {
        switch (currentTask.transactionType) {
            case RefundCredit:
                refundCreditTask().refundedPayment.setPaymentResponse(paymentStatus);
                break;
            case Void:
            case Refund:
            case RefundFallback:
                refundVoidTask().refundedPayment.setPaymentResponse(paymentStatus);
                break;
        }
        taskCompleted();
    }

    //endregion

    //region Gateway Login
    public void logout() {
    }

    /**
     * The base gateway has no account login, so there is no account name.
     */
    public String getAccountName() {
        return null;
    }
    //endregion

    //region Gateway Tokenization
    public static class GatewayTokenEvent {
        public CreditCardTokenResponse tokenResponse;
        public HashMap<String, String> processorResponse;
        public GatewayTokenEvent(CreditCardTokenResponse tokenResponse, HashMap<String, String> processorResponse) {
            this.tokenResponse = tokenResponse;
            this.processorResponse = processorResponse;
        }
    }

    /**
     * The base version only logs; no token is requested and no GatewayTokenEvent is posted here.
     */
    public void generateToken(CreditCard creditCard, Customer customer) {
        Logger.debug("generate token: " + customer.getFullName() + " " + creditCard.getCardLast4Digits());
    }
    //endregion

    //region Gateway Settle Batch
    public enum GatewaySettlementType {
        None,
        ServerSettle,
        ServerSettleAll,
        ClientSettle,
        ClientSettleAll
    }

    /**
     * Retail stores have no settlement; others settle selected transactions on the server.
     * sendSettlement handles only ServerSettle and ServerSettleAll.
     */
    public GatewaySettlementType gatewaySettlementType() {
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail() ? GatewaySettlementType.None : GatewaySettlementType.ServerSettle;
    }

    public boolean isSettleIndividual() {
        switch (gatewaySettlementType()) {
            case ServerSettle:
            case ClientSettle:
                return true;
            default:
                return false;
        }
    }

    /**
     * Always false with the base gatewaySettlementType, which never returns an All type.
     */
    public boolean isSettleAll() {
        switch (gatewaySettlementType()) {
            case ServerSettleAll:
            case ClientSettleAll:
                return true;
            default:
                return false;
        }
    }

    public static class GatewaySettlementEvent {
        public BaseTransactionInfo transaction;
        public Payment settledPayment;
        public GatewaySettlementEvent(BaseTransactionInfo transaction, Payment settledPayment) {
            this.transaction = transaction;
            this.settledPayment = settledPayment;
        }
    }

    public static class GatewaySettlementCompleteEvent {
        public String errorMessage;
        public GatewaySettlementCompleteEvent(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public void settleTransactions(ArrayList<BaseTransactionInfo> selectedTransactions) {
        Logger.debug("settle transactions: " + selectedTransactions.size());
        processTask(new SettleTransactionTask(selectedTransactions));
    }

    /**
     * A zero tip in any selected transaction asks for confirmation first: Yes sends the
     * settlement, No completes the task with a null message. The task stays current while the
     * dialog is open.
     */
    @Override
    public void processSettleTransactionTask(SettleTransactionTask task) {
        if (containsZeroTip(task.transactions)) {
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.SettleTransactions),
                    talnorio.getInstance().getString(R.string.TipsAreZeroMessage),
                    new DialogButton(talnorio.getInstance().getString(R.string.Yes), (dialog, which) -> sendSettlement(task.transactions)),
                    new DialogButton(talnorio.getInstance().getString(R.string.No), (dialog, which) -> completeSettlement(null))));
        }
        else {
            sendSettlement(task.transactions);
        }
    }

    /**
     * Stops at the first zero tip; an empty list returns false and skips the dialog.
     */
    private boolean containsZeroTip(ArrayList<BaseTransactionInfo> transactions) {
        for (BaseTransactionInfo transaction : transactions) {
            if (BigDecimalKt.isZero(transaction.getTipAmount())) {
                return true;
            }
        }
        return false;
    }

    private void sendSettlement(ArrayList<BaseTransactionInfo> transactions) {
        Logger.debug("process settle transaction");
        switch (gatewaySettlementType()) {
            case ServerSettle:
                serverSettleTransactions(transactions);
                break;
            case ServerSettleAll:
                serverSettleAll();
                break;
            default:
                // Any other type, including None for retail stores, completes the task with an
                // error naming the type.
                completeSettlement("Settlement Type Not Properly Supported! " + gatewaySettlementType().name());
        }
    }

    private void serverSettleAll() {
        PaymentSender.fetchSettlementQuery(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                // On an HTTP failure the message is the response message. On a successful call
                // whose body is not OK, it is the body's error text. Otherwise it is null.
                String errorMessage = response.isSuccessful() ? response.body().isResponseOK() ? null : response.body().errorMessage() : response.message();
                completeSettlement(errorMessage);
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                completeSettlement(t.getLocalizedMessage());
            }
        });
    }

    private void serverSettleTransactions(ArrayList<BaseTransactionInfo> transactions) {
        // An empty selection completes with an error without calling the server.
        if (transactions.size() > 0) {
            PaymentSender.submitTransactionList(transactions, new Callback<PaymentDetailsResponse>() {
                @Override
                public void onResponse(Call<PaymentDetailsResponse> call, Response<PaymentDetailsResponse> response) {
                    // When no returned entry has failed, the builder stays empty, so the task
                    // completes with an empty string rather than null.
                    StringBuilder errorMessage = new StringBuilder();
                    if (response.isSuccessful()) {
                        PaymentDetailsResponse paymentDetailsResponse = response.body();
                        if (paymentDetailsResponse.isResponseOK()) {
                            String paymentErrorSeparator = "";
                            for (PaymentDetails paymentDetails : paymentDetailsResponse.getPaymentResponses()) {
                                // Each failed entry adds "code - message", separated by newlines.
                                // A missing code becomes empty and a missing message becomes the
                                // Declined text, for example " - Declined".
                                if (paymentDetails.isStatusFailed()) {
                                    String errorCode = paymentDetails.getErrorCode() != null ? paymentDetails.getErrorCode() : "";
                                    String errorDeny = paymentDetails.getErrorMessage() != null ? paymentDetails.getErrorMessage() : talnorio.getInstance().getString(R.string.Declined);
                                    errorMessage.append(paymentErrorSeparator).append(errorCode).append(" - ").append(errorDeny);
                                    paymentErrorSeparator = "\n";
                                }
                            }
                        } else {
                            errorMessage = new StringBuilder(paymentDetailsResponse.errorMessage());
                        }
                    } else {
                        errorMessage = new StringBuilder(response.message());
                    }
                    completeSettlement(errorMessage.toString());
                }

                @Override
                public void onFailure(Call<PaymentDetailsResponse> call, Throwable t) {
                    completeSettlement(t.getLocalizedMessage());
                }
            });
        }
        else {
            completeSettlement(talnorio.getInstance().getString(R.string.NoSelectedSettleTransactions));
        }
    }

    /**
     * Builds the settled Payment from the task's capture request and posts it with the transaction
     * at the current index. The index advances only after the post, so the event refers to the
     * transaction just settled, and updateTask then continues the task.
     */
    protected final void recordSettlementResponse(PaymentResponse2 paymentStatus) {
        SettleTransactionTask task = settleTask();
        Payment settledPayment = new Payment(task.capturePaymentRequest, paymentStatus, DateFormats.formatNowDateTime());
        EventBus.getDefault().post(new GatewaySettlementEvent(task.currentTransaction(), settledPayment));
        task.currentIndex++;
        updateTask();
    }

    /**
     * Stores the message on the settle task before completing it. The server paths here pass null
     * or an empty string when no error was reported, and text for errors.
     */
    protected final void completeSettlement(String message) {
        settleTask().completeMessage = message;
        taskCompleted();
    }

    //endregion

    public String cardDataProcessor() {
        return "";
    }

    public String creditCardLegal() {
        return "";
    }

    /**
     * clearGateway calls this before dropping the cached instance; the base gateway releases
     * nothing.
     */
    public void destroy() {
    }

}
