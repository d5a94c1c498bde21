/*
 * Refunds an order's payments as a chain of asynchronous calls and reports one result through a
 * single callback. refund sorts the payments into one credit slot and one card slot, builds
 * request objects for either full or partial mode, and processRefunds starts the chain: a credit
 * refund, then a gift card credit for the card payment, then either a partial refund record or a
 * cancel request. Per-run state lives in fields that the async steps read and write, so a run must
 * finish before the next refund call resets them.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Response;

public class OrderRefundProcessor {
    // Configuration
    private boolean usePartialAmounts;
    /**
     * Receives onComplete with refundedOrder on success or onFailure with the error; it is called
     * at most once per run.
     */
    private Callback<ExchangeResponse> callback;

    // Payments to process
    private RefundPayment creditRefund;
    /**
     * Holds the last non-credit payment in the list; any earlier ones are dropped.
     */
    private PaymentDetails cardPayment;
    private BigDecimal cardPaymentAmount;

    // Order DTOs
    private RefundTransaction partialRefundRequest;
    /**
     * In full mode the credit refund and the card cancel use separate request objects built from
     * the same order.
     */
    private RefundTransaction creditRefundRequest;
    private RefundTransaction paymentRequest;

    /**
     * Filled from the credit refund response, the cancel response or the partial refund record,
     * depending on which steps ran.
     */
    private ExchangeResponse refundedOrder;

    public void refund(OrderDetails order, Callback<ExchangeResponse> callback) {
        // Refunds every payment on the order at its full amount, with tips included.
        refund(order, order.getPaymentDetails(), null, callback);
    }

    public void refund(OrderDetails order, ArrayList<PaymentDetails> payments, Callback<ExchangeResponse> callback) {
        refund(order, payments, null, callback);
    }

    /**
     * When amounts is given it must have the same size and order as payments; its presence
     * switches to partial mode, which also drops tips.
     */
    public void refund(OrderDetails order, ArrayList<PaymentDetails> payments, ArrayList<BigDecimal> amounts, Callback<ExchangeResponse> callback) {
        // Clears the previous run's payments and requests; usePartialAmounts and callback are
        // overwritten just below.
        resetState();

        usePartialAmounts = amounts != null;
        this.callback = callback;

        // Configure refund payment objects and API requests
        for (int i = 0; i < payments.size(); i++) {
            PaymentDetails details = payments.get(i);
            // For example, with amounts [5.00, 12.50] the first payment is refunded 5.00 and the
            // second 12.50, whatever their recorded amounts.
            BigDecimal paymentAmount = amounts != null ? amounts.get(i) : details.getPaymentAmount();
            BigDecimal tipAmount = usePartialAmounts ? null : details.getTipAmount();

            if (details.isCreditPayment()) {
                // Only one credit refund is kept; a later credit payment replaces an earlier one.
                creditRefund = new RefundPayment(details, paymentAmount, tipAmount);
            } else {
                cardPayment = details;
                cardPaymentAmount = paymentAmount;
            }
        }

        if (usePartialAmounts) {
            // Partial mode builds one item refund record that collects both payments, rather than
            // the two full-mode requests.
            partialRefundRequest = RefundTransaction.createItemRefund(order);
        } else {
            creditRefundRequest = RefundTransaction.createPaymentRefund(order);
            paymentRequest = RefundTransaction.createPaymentRefund(order);
        }

        // Execute refund process
        processRefunds();
    }

    private void resetState() {
        creditRefund = null;
        cardPayment = null;
        cardPaymentAmount = null;
        partialRefundRequest = null;
        creditRefundRequest = null;
        paymentRequest = null;
        refundedOrder = null;
    }

    private void processRefunds() {
        if (creditRefund != null) {
            // In partial mode the credit refund is only added to the record, with no network call,
            // and the card step follows immediately.
            if (usePartialAmounts) {
                partialRefundRequest.getRefundRequest().addPayment(creditRefund);
                refundCardTransaction();
            } else {
                creditRefundRequest.getRefundRequest().addPayment(creditRefund);
                // In full mode the credit refund is submitted first, and the card is credited only
                // after that call succeeds.
                PaymentSender.submitRefundRequest(creditRefundRequest.getRefundRequest(), new retrofit2.Callback<ExchangeResponse>() {
                    @Override
                    public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> apiResponse) {
                        if (apiResponse.isSuccessful()) {
                            refundedOrder = apiResponse.body();
                            refundCardTransaction();
                        } else {
                            notifyCallback(false, new Exception(talnorio.getInstance().getString(R.string.RefundError)));
                        }
                    }

                    @Override
                    public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                        // A network failure here is reported through EventBus with a RefundError
                        // dialog, and the callback is not notified.
                        EventBus.getDefault().post(new FlagHolder(false));
                        EventBus.getDefault()
                                .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.RefundError)));
                    }
                });
            }
        } else {
            refundCardTransaction();
        }
    }

    private void refundCardTransaction() {
        if (cardPayment != null) {
            // Credits the refund amount back through GiftCardApi, using the card payment's
            // processor transaction code.
            GiftCardApi.credit(cardPayment.getProcessorTransactionCode(), cardPaymentAmount, new retrofit2.Callback<PaymentResponseWrapper>() {
                @Override
                public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> apiResponse) {
                    if (apiResponse.isSuccessful()) {
                        PaymentResponseWrapper paymentResponse = apiResponse.body();
                        if (paymentResponse.isResponseOK()) {
                            PaymentResponse2 pr = paymentResponse.getPaymentResponse().toTransactionSummary();
                            // The status is forced to SUCCESS because this branch only runs when
                            // the response is OK.
                            pr.setStatus("SUCCESS");
                            applyCardResult(pr);
                            return;
                        }
                    }
                    // Reached for an unsuccessful HTTP status and for a body that is not OK.
                    notifyCallback(false, new Exception(talnorio.getInstance().getString(R.string.RefundError)));
                }

                @Override
                public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                    // A card failure is reported as a failure along with its error.
                    notifyCallback(false, t);
                }
            });
        } else if (usePartialAmounts) {
            // With no card payment, partial mode still submits its record, while full mode reports
            // success at once.
            submitPartialRefunds();
        } else {
            notifyCallback(true, null);
        }
    }

    private void applyCardResult(PaymentResponse2 paymentResponse2) {
        cardPayment.setStatusMsg("SUCCESS");

        // The stored transaction code is replaced only when the response carries a non-empty
        // external id.
        if (paymentResponse2.getExtTxnId().length() > 0) {
            cardPayment.setProcessorTransactionCode(paymentResponse2.getExtTxnId());
        }
        PaymentRefund paymentRefund = new PaymentRefund(cardPayment, cardPaymentAmount);
        paymentRefund.setPaymentResponse(paymentResponse2);
        // The recorded refund is always typed GCRD, matching the gift card credit made above.
        paymentRefund.getPaymentRequest().setPaymentType("GCRD");

        if (usePartialAmounts) {
            partialRefundRequest.addRefundedPayment(paymentRefund);
            submitPartialRefunds();
        } else {
            paymentRequest.addRefundedPayment(paymentRefund);
            PaymentSender.submitCancel(paymentRequest, new retrofit2.Callback<ExchangeResponse>() {
                @Override
                public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> apiResponse) {
                    // A response already kept from the credit refund takes precedence over the
                    // cancel response.
                    if (refundedOrder == null) {
                        refundedOrder = apiResponse.body();
                    }
                    notifyCallback(true, null);
                }

                @Override
                public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                    // Passes success as true, so notifyCallback calls onComplete and this
                    // throwable never reaches the caller.
                    notifyCallback(true, t);
                }
            });
        }
    }

    private void submitPartialRefunds() {
        // Sends the record that collects the credit and card refunds; its response becomes
        // refundedOrder.
        PaymentSender.submitRefundRecord(partialRefundRequest, new retrofit2.Callback<ExchangeResponse>() {
            @Override
            public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> apiResponse) {
                if (!apiResponse.isSuccessful()) {
                    notifyCallback(false, new Exception(talnorio.getInstance().getString(R.string.RefundError)));
                    return;
                }
                refundedOrder = apiResponse.body();
                notifyCallback(true, null);
            }

            @Override
            public void onFailure(Call<ExchangeResponse> call, Throwable t) {
                notifyCallback(false, t);
            }
        });
    }

    private void notifyCallback(boolean success, Throwable error) {
        // With no callback set, the outcome is dropped.
        if (callback != null) {
            if (success) {
                callback.onComplete(refundedOrder);
            } else {
                callback.onFailure(error);
            }
        }
    }
}
