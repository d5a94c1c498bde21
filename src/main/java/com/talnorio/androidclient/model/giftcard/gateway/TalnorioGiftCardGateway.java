package com.talnorio.androidclient.model.giftcard.gateway;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import unnamed.GiftCardApi;
import unnamed.PaymentResponse2;
import unnamed.Logger;
import unnamed.Payment;
import unnamed.PaymentResponse;
import unnamed.PaymentResponseWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends every gift card operation through GiftCardApi as a GiftCardTransaction and reports the
 * result as an EventBus event rather than a return value.
 */
public class TalnorioGiftCardGateway extends GiftCardGateway {

    private Callback<PaymentResponseWrapper> actionCallback;
    private Callback<PaymentResponseWrapper> paymentCallback;

    @Override
    public void checkBalance(GiftCardData cardData) {
        GiftCardTransaction t = new GiftCardTransaction(cardData, "BALANCE");
        processTransaction(t);
    }

    @Override
    public void activateCardWithAmount(GiftCardData cardData, BigDecimal amount) {
        // Activate the card with the given amount.
        GiftCardTransaction t = new GiftCardTransaction(cardData, "ACTIVATE", amount);
        processTransaction(t);
    }

    @Override
    public void addAmountToCard(GiftCardData cardData, BigDecimal amount) {
        // Reload the card with the provided amount.
        GiftCardTransaction t = new GiftCardTransaction(cardData, "RELOAD", amount);
        processTransaction(t);
    }

    @Override
    public void processGiftCardPayment(OrderDetails details, Payment payment) {
        GiftCardTransaction giftcardTransaction = new GiftCardTransaction();
        GiftCardData cardData = new GiftCardData();
        cardData.setEntryType(payment.getPaymentRequest().getEntryType());
        cardData.setCardNo(payment.getPaymentRequest().getCardNumber());
        // The number goes into both fields, so processTransaction sends the same number whether or
        // not entry was manual.
        cardData.setCardNumberManual(payment.getPaymentRequest().getCardNumber());

        giftcardTransaction.setAmount(payment.getPaymentRequest().getAmount());
        giftcardTransaction.setCardData(cardData);
        giftcardTransaction.setTxnType("SALE");
        giftcardTransaction.setOrderId(details.getId());
        giftcardTransaction.setTransactionCode(details.getTransactionCode());

        processTransaction(giftcardTransaction);

    }

    @Override
    public void refundPayment(GiftCardData cardData, PaymentDetails paymentDetails) {
        GiftCardTransaction giftcardTransaction = new GiftCardTransaction();
        giftcardTransaction.setCardData(cardData);
        giftcardTransaction.setAmount(paymentDetails.getPaymentAmount());
        giftcardTransaction.setTxnType("CREDIT");
        giftcardTransaction.setOrderId(paymentDetails.getOrderId());
        // The refund refers to the processor's code from the original payment, not the order's own
        // transaction code.
        giftcardTransaction.setTransactionCode(paymentDetails.getProcessorTransactionCode());
        processTransaction(giftcardTransaction);
    }

    @Override
    public void refundedItemsCredit(GiftCardData cardData, BigDecimal giftRefund) {
        GiftCardTransaction giftcardTransaction = new GiftCardTransaction();
        giftcardTransaction.setCardData(cardData);
        giftcardTransaction.setAmount(giftRefund);
        // This credit goes out as RELOAD, not CREDIT. It therefore uses the action callback and
        // carries no order id or transaction code.
        giftcardTransaction.setTxnType("RELOAD");
        processTransaction(giftcardTransaction);
    }

    /**
     * Changes the caller's GiftCardData in place: for manual entry the card number is overwritten
     * with the manual number. Card data and transaction type must be non-null.
     */
    private void processTransaction(GiftCardTransaction t) {
        // First check if we are dealing with manual entry.
        if (t.getCardData().getEntryType() == CardData.EntryType.Manual) {
            // Will have to pass the card number that as was entered by the user.
            t.getCardData().setCardNo(t.getCardData().getCardNumberManual());

            // A fixed expiry date is sent as well.
            t.getCardData().setCardExpDate("01/22");
        }

        // Now we are ready to process the API call.
        // A slight helper to get the appropriate callback.
        boolean forPayment = t.getTxnType().equals("SALE");
        // Only the exact, case-sensitive type "SALE" routes to the payment callback and yields
        // GiftCardGatewayPaymentEvent. BALANCE, ACTIVATE, RELOAD and CREDIT all yield
        // GiftCardGatewayActionEvent.
        Callback<PaymentResponseWrapper> callback = forPayment ? paymentCallback() : actionCallback();

        // Now we can create the call.
        GiftCardApi.processTransaction(t, callback);
    }

    /** The message of a not-OK response: the body's response code message, or the HTTP status message when there is no body. */
    private static String failureMessage(Response<PaymentResponseWrapper> response) {
        return response.body() != null ? response.body().getResponseCode().getMessage() : response.message();
    }

    private Callback<PaymentResponseWrapper> actionCallback() {
        // Just return straight away, as we don't need to create a new callback every time.
        if (actionCallback != null) {
            return actionCallback;
        }

        // Built once per gateway and shared by every non-sale call. It holds no per-call state, so
        // events cannot tell which transaction they answer.
        actionCallback = new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {
                // Validate that the response was a success.
                if (response.isSuccessful() && response.body().isResponseOK()) {
                    // The status has to be SUCCESS as well.
                    PaymentResponse actionResponse = response.body().getPaymentResponse();
                    // An OK response whose status is missing or not SUCCESS still posts an event,
                    // only with success false. Each response or failure posts exactly one action
                    // event.
                    boolean actionSuccessful = (actionResponse != null) && "SUCCESS".equals(actionResponse.getStatus());
                    // Pass along the part of the response that contains our transaction.
                    EventBus.getDefault().post(new GiftCardGatewayActionEvent(actionResponse, actionSuccessful));
                    return;
                }
                PaymentResponse paymentResponse = new PaymentResponse();
                // For an unsuccessful or not-OK response, the message comes from failureMessage.
                paymentResponse.setErrorMessage(failureMessage(response));
                paymentResponse.setStatus("FAILED");
                EventBus.getDefault().post(new GiftCardGatewayActionEvent(paymentResponse, false));
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                Logger.debugThrowable(t);
                PaymentResponse actionResponse = new PaymentResponse();
                // Just pass the error message forward, with the status FAILED.
                actionResponse.setErrorMessage(t.getLocalizedMessage());
                actionResponse.setStatus("FAILED");

                EventBus.getDefault().post(new GiftCardGatewayActionEvent(actionResponse, false));
            }
        };

        return actionCallback;
    }

    private Callback<PaymentResponseWrapper> paymentCallback() {
        // Just return straight away, as we don't need to create a new callback every time.
        if (paymentCallback != null) {
            return paymentCallback;
        }
        // Also cached per gateway and shared by all SALE calls.
        paymentCallback = new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {
                // A response that is not OK, or carries no payment details, posts a generic failure event below.
                if (response.isSuccessful() && response.body().isResponseOK()) {
                    PaymentResponse2 giftCardPaymentResponse = response.body().getPaymentResponse() != null ? response.body().getPaymentDetails() : null;
                    // Validate the payment itself.

                    if (giftCardPaymentResponse != null && giftCardPaymentResponse.getStatus().equals("SUCCESS")) {
                        // Success!!
                        EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(giftCardPaymentResponse));
                        return;
                    }
                    else if (giftCardPaymentResponse != null) {
                        // Do a weak attempt to distill the error message.
                        if (giftCardPaymentResponse.getErrorMessage().length() == 0) {
                            // An empty server message is replaced by the error code under the
                            // generic payment error title.
                            giftCardPaymentResponse.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                            giftCardPaymentResponse.setErrorMessage(giftCardPaymentResponse.getErrorCode());
                        }
                        // Post the error.
                        EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(giftCardPaymentResponse, giftCardPaymentResponse.getErrorTitle(), giftCardPaymentResponse.getErrorMessage()));
                        return;
                    }
                }
                // The failed response goes with the event, as the payment screen reads its status and error.
                PaymentResponse2 failedResponse = new PaymentResponse2();
                failedResponse.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                failedResponse.setErrorMessage(failureMessage(response));
                EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(failedResponse,
                        failedResponse.getErrorTitle(), failedResponse.getErrorMessage()));
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                Logger.debugThrowable(t);
                PaymentResponse2 giftCardPaymentResponse = new PaymentResponse2();
                giftCardPaymentResponse.setStatus("FAILED");
                giftCardPaymentResponse.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                giftCardPaymentResponse.setErrorMessage(t.getLocalizedMessage());
                // Post the payment response event but with an error.
                EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(giftCardPaymentResponse,
                        giftCardPaymentResponse.getErrorTitle(), giftCardPaymentResponse.getErrorMessage()));
            }
        };

        return paymentCallback;
    }

    @Override
    public boolean canSendDigitalGiftCard() {
        return true;
    }

    @Override
    public boolean recordActions() {
        return false;
    }
}
