/*
 * Collects a recipient email, a sender email and a message for a digital gift card, then activates
 * the card through GiftCardApi and moves checkout to cash payment on success. Tapping send and
 * pressing Done on the message field both run activateCard. That method validates the recipient
 * email, fills the current transaction of the checkout's gift card activation and starts the
 * request. The shared callback writes the returned card number and response back onto that same
 * transaction, so later checkout steps read the result from checkout data.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.giftcard.GiftCardActivationData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;

import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.EmailValidator;
import unnamed.GiftCardApi;
import unnamed.PaymentResponseWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DigitalGiftCardEntry extends CheckoutFragment {

    @BindView(R.id.digital_gift_card_to_edit_text) TextInputEditText toEditText;
    @BindView(R.id.digital_gift_card_from_edit_text) TextInputEditText fromEditText;
    @BindView(R.id.digital_gift_card_message_edit_text) TextInputEditText messageEditText;

    private Callback<PaymentResponseWrapper> activationCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.digital_gift_card_entry_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the message field triggers a send from the keyboard.
        messageEditText.setOnEditorActionListener(this::onEditorAction);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // keyboard done
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v.clearFocus();
            tappedSend();
        }

        // Returning false reports the action as not consumed, so the platform's default Done
        // handling still runs after the send.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets up the checkout header on every resume: an image button, no text button, a title,
        // and the transaction amount formatted as currency in the listener's payment-error text
        // slot.
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);

        GiftCardTransaction transaction = getCheckoutData().getGiftCardActivation().getCurrentTransaction();
        getListener().setTitleText(getString(R.string.DigitalCardAmount));
        getListener().showPaymentError(CurrencyFormatter.formatCurrency(transaction.getAmount()));
    }

    private void activateCard() {
        // Every field is trimmed, but only the recipient is validated, so an empty sender email or
        // message is sent as an empty string.
        String recipientEmail = toEditText.getText().toString().trim();
        String senderEmail = fromEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();

        if (!EmailValidator.isValidEmail(recipientEmail)) {
            showMessageWithTitle(getString(R.string.Error), getString(R.string.InvalidEmail));
            return;
        }


        // Loading starts only after validation passes, so an invalid email returns with no loading
        // state to undo.
        setLoading(true);
        GiftCardActivationData data = getCheckoutData().getGiftCardActivation();
        GiftCardTransaction transaction = data.getCurrentTransaction();
        // Marks the transaction as an activation with card category 1 and the entered emails and
        // message before it is sent.
        transaction.setTxnType("ACTIVATE");
        transaction.setCardCategory(1);
        transaction.setCustomerEmail(recipientEmail);
        transaction.setSenderEmail(senderEmail);
        transaction.setSenderMessage(message);
        // The sender id is set only when a customer is attached to the activation; otherwise the
        // transaction keeps whatever value it already had.
        if (data.getCustomer() != null) {
            transaction.setSenderId(data.getCustomer().getCustomerId());
        }

        GiftCardApi.processTransaction(transaction, getActivationCallback());
    }

    private Callback<PaymentResponseWrapper> getActivationCallback() {
        // The callback is built on first use and reused for later sends.
        if (activationCallback == null) {
            activationCallback = new Callback<PaymentResponseWrapper>() {
                @Override
                public void onResponse(Call<PaymentResponseWrapper> apiCall, Response<PaymentResponseWrapper> apiResponse) {
                    setLoading(false);
                    // A failed response, or a body that is not OK, clears loading and shows the
                    // error.
                    if (apiResponse.isSuccessful()) {
                        PaymentResponseWrapper wrapper = apiResponse.body();
                        if (wrapper.isResponseOK()) {
                            GiftCardData giftCardData = new GiftCardData();
                            // The activated card is recorded as key-in input with the card number
                            // returned by the server. It is stored on the current transaction
                            // together with the full response before cash payment opens.
                            giftCardData.setCardInputMode("KEYIN");
                            giftCardData.setCardNo(wrapper.getPaymentResponse().getCardNo());
                            GiftCardTransaction giftCardTransaction = getCheckoutData().getGiftCardActivation().getCurrentTransaction();
                            giftCardTransaction.setResponse(wrapper.getPaymentResponse());
                            giftCardTransaction.setCardData(giftCardData);
                            getListener().openCashPayment();
                        } else {
                            showMessageWithTitle(getString(R.string.GiftCardError), wrapper.errorMessage());
                        }
                    } else {
                        showMessageWithTitle(getString(R.string.GiftCardError), apiResponse.message());
                    }
                }

                @Override
                public void onFailure(Call<PaymentResponseWrapper> apiCall, Throwable t) {
                    // Network and conversion failures land here; loading is cleared and the
                    // throwable's localized message is shown.
                    setLoading(false);
                    showMessageWithTitle(getString(R.string.GiftCardError), t.getLocalizedMessage());
                }
            };
        }

        return activationCallback;
    }

    @OnClick(R.id.digital_gift_card_send_button)
    void tappedSend() {
        activateCard();
    }
}
