/*
 * Lets the user refund an amount to a gift card by typing the card number. setRefundDetails stores
 * the original payment and the amount; updateView reads both when the view is created, so it must
 * be called before then. onResume sets the title and toolbar buttons through the closed-order
 * delegate, and the action button builds a manual-entry GiftCardData and hands it to the gift card
 * gateway. The refund state's payments mode decides both whether a Skip button appears and which
 * gateway call is made.
 */
package com.talnorio.androidclient.ui.refunds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

import unnamed.CurrencyFormatter;
import unnamed.ClosedOrderPageFragment;

public class RefundToGiftCardFragment extends ClosedOrderPageFragment {

    @BindView(R.id.refund_to_gift_header)
    TextView textHeader;

    @BindView(R.id.refund_to_gift_swipe_status)
    TextView textSwipeStatus;

    @BindView(R.id.refund_to_gift_or)
    TextView textOR;

    @BindView(R.id.refund_to_gift_edit_text)
    TextInputEditText editTextCardNumber;

    /**
     * Refund amount from setRefundDetails, shown in the header and copied into the gift card
     * transaction on submit.
     */
    private BigDecimal amount;

    /**
     * Created on first use and then kept, so the card data set in tappedAction is the same object
     * that submitRefund reads.
     */
    public GiftCardTransaction getGiftCardTransaction() {
        if(giftCardTransaction == null)
            giftCardTransaction = new GiftCardTransaction();

        return giftCardTransaction;
    }

    private GiftCardTransaction giftCardTransaction;

    private PaymentDetails paymentDetails;

    public void setRefundDetails(PaymentDetails paymentDetails, BigDecimal amount) {
        this.paymentDetails = paymentDetails;
        this.amount = amount;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        return paramLayoutInflater.inflate(R.layout.refund_to_gift_fragment, paramViewGroup, false);
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);

        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();

        getClosedOrderDelegate().setTitleText(getString(R.string.RC_RefundToGiftCard));
        getClosedOrderDelegate().createImageButton(true, false);
        // Skip, which leaves through the delegate's back handling, is offered only in payments
        // mode; otherwise the text button is cleared.
        if(getClosedOrderDelegate().getRefundState().isPaymentsMode()) {
            getClosedOrderDelegate().createTextButton(true, getString(R.string.Skip), view -> onSkipClicked(view));
        }
        else
        {
            getClosedOrderDelegate().createTextButton(false, null, null);
        }
    }

    private void onSkipClicked(View v)
    {
        exitFragment();
    }

    private void updateView() {
        // The format receives the formatted amount first and then the original card's last four
        // digits.
        textHeader.setText(String.format(getString(R.string.RC_RefundAmountToCard), CurrencyFormatter.formatCurrency(amount), paymentDetails.getCardLast4Digit()));

        // When the card reader is not integrated, the swipe prompt and the separator are hidden
        // with INVISIBLE, so the layout keeps their space.
        if(talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
            textSwipeStatus.setVisibility(View.INVISIBLE);
            textOR.setVisibility(View.INVISIBLE);
        }
        else
        {
            textSwipeStatus.setVisibility(View.VISIBLE);
            textOR.setVisibility(View.VISIBLE);
        }
    }

    private void submitRefund() {
        setLoading(true);

        // Payments mode refunds against the original PaymentDetails. Otherwise only the stored
        // amount is credited to the entered card.
        if (getClosedOrderDelegate().getRefundState().isPaymentsMode()) {
            GiftCardFactory.giftCardGateway().refundPayment(getGiftCardTransaction().getCardData(), paymentDetails);
        } else {
            GiftCardFactory.giftCardGateway().refundedItemsCredit(getGiftCardTransaction().getCardData(), amount);
        }
    }

    @OnClick(R.id.refund_to_gift_action_button)
    void tappedAction() {
        // Input is trimmed, so a number made only of spaces counts as empty and shows the invalid
        // card number message instead of submitting.
        String cardNumber = editTextCardNumber.getText().toString().trim();
        if(!cardNumber.isEmpty()) {
            GiftCardData mCardData = new GiftCardData();
            mCardData.setEntryType(CardData.EntryType.Manual);
            mCardData.setCardNumberManual(cardNumber);
            getGiftCardTransaction().setAmount(amount);
            getGiftCardTransaction().setCardData(mCardData);
            submitRefund();
        }
        else
        {
            showMessageWithTitle(getString(R.string.ErrorInvalidCardNumberTitle), getString(R.string.ErrorGiftCardNumberMessage));
        }
    }

    private void exitFragment() {
        getClosedOrderDelegate().onBackPressed();
    }
}
