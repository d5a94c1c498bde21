/*
 * Shows the outcome of a gift card transaction that arrives as a serialized GiftCardTransaction
 * argument under "GC_TXN". It runs in one of two hosts. Inside checkout a CheckoutListener exists
 * and drives the header; otherwise the fragment shows its own nav header. The view is filled as a
 * digital-card-sent summary when the transaction has a customer email, and otherwise by
 * transaction type and error state. Both the action and print buttons end in onActionComplete. In
 * checkout that logs sale analytics and opens card payment; in a NavDialogFragment it returns to
 * GiftCardActionsFragment.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.math.BigDecimal;
import java.util.HashMap;

import unnamed.Analytics;
import unnamed.UiEnums;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.NavDialogFragment;
import unnamed.PaymentResponse;
import unnamed.ReceiptPrinter;

public class GiftCardActionResultsFragment extends CheckoutFragment {

    @BindView(R.id.gift_card_result_nav_header) NavHeader navHeader;
    @BindView(R.id.gift_card_result_title) TextView txtTitle;
    @BindView(R.id.gift_card_result_msg1_title) TextView txtMsgTitle1;
    @BindView(R.id.gift_card_result_msg1_body) TextView txtMsgBody1;
    @BindView(R.id.gift_card_result_msg2_title) TextView txtMsgTitle2;
    @BindView(R.id.gift_card_result_msg2_body) TextView txtMsgBody2;
    @BindView(R.id.gift_card_result_action_button) TextViewButton btnAction;
    @BindView(R.id.gift_card_result_print_button) TextViewButton btnPrint;

    private GiftCardTransaction giftCardTransaction;
    private boolean hasCustomerEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            giftCardTransaction = (GiftCardTransaction) getArguments().getSerializable("GC_TXN");
            // A customer email on the transaction selects the digital-card summary in
            // onViewCreated instead of the type-based view.
            hasCustomerEmail = giftCardTransaction.getCustomerEmail() != null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gift_card_action_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-null listener means the screen is hosted in checkout, whose own header replaces
        // this nav header.
        if (getListener() != null) {
            navHeader.setVisibility(View.GONE);
        } else {
            navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
            navHeader.setCenterTitleText(getString(R.string.GiftCards));
            navHeader.setVisibility(View.VISIBLE);
        }

        if (hasCustomerEmail) {
            updateDigitalCardView();
        } else {
            updateView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CheckoutListener listener = getListener();
        if (listener != null) {
            // The checkout header is cleared on each resume: no buttons, an empty title and an
            // empty error line.
            getListener().createImageButton(false, false);
            getListener().createTextButton(false, null, null);
            getListener().setTitleText("");
            getListener().showPaymentError("");
        }

        // The print button is shown only for "BALANCE" transactions, matching the balance receipt
        // that tappedPrint prints.
        btnPrint.setVisibility(!giftCardTransaction.getTxnType().equals("BALANCE") ? View.GONE : View.VISIBLE);
    }

    private void updateView() {
        PaymentResponse response = giftCardTransaction.getResponse();
        String balanceStr;
        btnAction.setText(getString(R.string.Done));

        String errorCode = response.getErrorCode();
        String errorMessage = response.getErrorMessage();

        // Success requires an empty error code, an empty error message, and a status that is
        // neither "FAILED" nor "INVLD DATA". For example, an empty code and message with status
        // "FAILED" still counts as an error.
        boolean hasError = !(errorCode.isEmpty() && errorMessage.isEmpty() &&
                !response.getStatus().equals("FAILED") && !response.getStatus().equals("INVLD DATA"));

        if (hasError) {
            // show error message
            txtTitle.setText(getString(R.string.Error));
            txtMsgTitle1.setText(response.getStatus());
            txtMsgTitle2.setText(response.getStatusMsg());
            txtMsgBody1.setText(errorCode);
            txtMsgBody2.setText(errorMessage);
        } else {
            // show success message
            switch (giftCardTransaction.getTxnType()) {
                case "ACTIVATE":
                    txtTitle.setText(getString(R.string.Success));
                    txtMsgTitle1.setText("");
                    txtMsgTitle2.setText("");
                    txtMsgBody1.setText(getString(R.string.GiftCardActivated));
                    txtMsgBody2.setText("");
                    break;

                case "BALANCE":
                    txtTitle.setText("");
                    txtMsgTitle1.setText("");
                    txtMsgTitle2.setText("");
                    balanceStr = CurrencyFormatter.formatCurrency(response.getBalance());

                    // The CardBalance string is formatted with the currency-formatted balance,
                    // which highlight then finds again to colour it.
                    txtMsgBody1.setText(String.format(getString(R.string.CardBalance), balanceStr));
                    txtMsgBody2.setText("");

                    // highlight balance
                    txtMsgBody1.setText(highlight(txtMsgBody1, balanceStr, R.color.talnorioBlue));
                    break;

                case "RELOAD":
                    txtTitle.setText(getString(R.string.Success));
                    txtMsgTitle1.setText("");
                    txtMsgTitle2.setText("");

                    String amountStr = CurrencyFormatter.formatCurrency(giftCardTransaction.getAmount());
                    // Keeps the last four characters of the returned card number; for example, a
                    // number ending in 1234 gives "1234".
                    String lastFourCard = response.getCardNo().substring(response.getCardNo().length() - 4);
                    balanceStr = CurrencyFormatter.formatCurrency(response.getBalance());

                    txtMsgBody1.setText(String.format(getString(R.string.AmountAddedToCard), amountStr, lastFourCard));
                    txtMsgBody2.setText(String.format(getString(R.string.NewBalanceIs), balanceStr));

                    // highlight amount, card digits and balance
                    txtMsgBody1.setText(highlight(txtMsgBody1, amountStr, R.color.talnorioBlue));
                    // Each highlight call rebuilds the spannable from the TextView's current text,
                    // which already carries the earlier span, so the amount and the card digits
                    // both stay coloured.
                    txtMsgBody1.setText(highlight(txtMsgBody1, lastFourCard, R.color.talnorioBlue));
                    txtMsgBody2.setText(highlight(txtMsgBody2, balanceStr, R.color.talnorioBlue));
                    break;
            }
        }
    }

    private void updateDigitalCardView() {
        txtTitle.setText(getString(R.string.DigitalCardSent));
        txtMsgTitle1.setText(getString(R.string.CardNumber));
        txtMsgTitle2.setText(getString(R.string.Email));

        txtMsgBody1.setText(giftCardTransaction.getCardData().getCardNo());
        txtMsgBody2.setText(giftCardTransaction.getCustomerEmail());

        // The label depends on how many cards are still to activate: 2 left gives NextCard, and 1
        // or fewer gives Done.
        int actionStringId = getCheckoutData().getGiftCardActivation().cardsLeftToActivate() > 1
                ? R.string.NextCard
                : R.string.Done;
        btnAction.setText(getString(actionStringId));
    }

    private Spannable highlight(TextView textView, String part, int color) {
        // Only the first occurrence of part is coloured. For example, in "Balance $5.00" with part
        // "$5.00", start is 8 and end is 13.
        int start = textView.getText().toString().indexOf(part);
        int end = start + part.length();
        Spannable textSpan = new SpannableString(textView.getText());
        // The colour resource id is resolved to a colour value. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside the span.
        textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    private void trackGiftCardSold() {
        HashMap<String, String> properties = new HashMap<>();
        // A sender email marks the card as an eGift, and a missing sender id is logged as an empty
        // string.
        properties.put("eGift", giftCardTransaction.getSenderEmail() != null ? "True" : "False");
        properties.put("Input Method", giftCardTransaction.getCardData().getCardInputMode());
        properties.put("Amount", giftCardTransaction.getAmount().toString());
        properties.put("Customer ID", giftCardTransaction.getSenderId() != null ? giftCardTransaction.getSenderId().toString() : "");

        // Card type, brand and AVS response come from the order's payment only for credit
        // payments; otherwise all three are logged as "None".
        if (getCheckoutData().getOrderPayment().getPaymentRequest().isCreditPayment()) {
            properties.put("Card Type", getCheckoutData().getOrderPayment().getPaymentRequest().isDebit() ? "Debit" : "Credit");
            properties.put("Card Brand", getCheckoutData().getOrderPayment().getPaymentRequest().getCardType());
            properties.put("AVS Response", getCheckoutData().getOrderPayment().getPaymentResponse().getAvsResponse());
        } else {
            properties.put("Card Type", "None");
            properties.put("Card Brand", "None");
            properties.put("AVS Response", "None");
        }

        // Logs the sale event with its properties, then the sale amount, then a gift liability
        // entry of BigDecimal.ONE.
        Analytics.Companion.log(3, "Gift Card Sold", properties);
        Analytics.Companion.logAmount(3, "Gift Card Sold", giftCardTransaction.getAmount());
        Analytics.Companion.logAmount(3, "Gift Liability", BigDecimal.ONE);
    }

    @OnClick(R.id.gift_card_result_print_button)
    void tappedPrint() {
        // When printing is disabled the tap does nothing and the screen stays. Otherwise a balance
        // receipt is printed and the action completes just as it does for the action button.
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            Context context = requireContext();
            ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
            printer.printGiftCardReceipt(context, giftCardTransaction, giftCardTransaction.getResponse().getBalance(), "BALANCE");
            onActionComplete();
        }
    }

    @OnClick(R.id.gift_card_result_action_button)
    void tappedAction() {
        onActionComplete();
    }

    private void onActionComplete() {
        // In checkout the sale is tracked before card payment opens. In a NavDialogFragment host
        // the screen is replaced by GiftCardActionsFragment. With neither host nothing happens.
        if (getListener() != null) {
            trackGiftCardSold();
            getListener().openCardPayment();

        } else if (getParentFragment() != null && getParentFragment() instanceof NavDialogFragment) {
            ((NavDialogFragment) getParentFragment()).showFragment(new GiftCardActionsFragment());
        }
    }
}
