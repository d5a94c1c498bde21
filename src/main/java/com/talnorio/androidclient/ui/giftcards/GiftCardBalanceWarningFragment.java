/*
 * Warns during checkout about a gift card's balance against the amount due, reading the card
 * balance from the checkout data's cash adjustment. If the card has no balance, both buttons set
 * the signature-required flag. Otherwise OK pays the card balance with the gift card, reduces the
 * pending cash and card amounts by what remains due, and opens discount entry.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;

import java.math.BigDecimal;

import unnamed.BigDecimalKt;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;

public class GiftCardBalanceWarningFragment extends CheckoutFragment {

    @BindView(R.id.gift_card_warning_amount_due) TextView textAmountDue;
    @BindView(R.id.gift_card_warning_amount_on_card) TextView textAmountOnCard;
    @BindView(R.id.gift_card_warning_description) TextView textDescription;
    @BindView(R.id.gift_card_warning_prompt) TextView textPrompt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.gift_card_balance_warning_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
    }

    private void updateView() {
        BigDecimal balanceOnCard = getBalanceOnCard();

        // A zero balance switches to the no-balance description and prompt.
        if (BigDecimalKt.isZero(balanceOnCard)) {
            textDescription.setText(getString(R.string.GC_NoBalanceDescription));
            textPrompt.setText(getString(R.string.GC_NoBalancePrompt));
        }
        else {
            textDescription.setText(getString(R.string.GC_BalanceWarningDescription));
            textPrompt.setText(getString(R.string.GC_BalanceWarningPrompt));
        }

        BigDecimal amountDue = getCheckoutData().getAmountDue();
        textAmountDue.setText(CurrencyFormatter.formatCurrency(amountDue));
        textAmountOnCard.setText(CurrencyFormatter.formatCurrency(balanceOnCard));
    }

    /**
     * The card balance is stored in the cash adjustment field, and every use below reads it from
     * there.
     */
    private BigDecimal getBalanceOnCard() {
        return getCheckoutData().getCashAdjustment();
    }

    @OnClick(R.id.gift_card_warning_ok_button)
    void tappedOK() {
        if (BigDecimalKt.isZero(getBalanceOnCard())) {
            getListener().setSignatureRequired(true);
        }
        else {
            setLoading(true);

            // For example, an amount due of 50 and a balance of 20 leave 30 remaining, and the
            // gift card and payment request amounts both become 20.
            BigDecimal remainingBalance = getCheckoutData().getAmountDue().subtract(getBalanceOnCard());

            getCheckoutData().setGiftCardAmount(getBalanceOnCard());
            getCheckoutData().getOrderPayment().getPaymentRequest().setAmount(getBalanceOnCard());

            BigDecimal oldCashTendered = getCheckoutData().getCashTendered();
            // Continuing the example, cash tendered of 40 becomes 10, and a card payment of 25
            // becomes 0 after clamping.
            oldCashTendered = computeRemainingBalance(oldCashTendered, remainingBalance);
            getCheckoutData().setCashTendered(oldCashTendered);

            BigDecimal oldCardPayment = getCheckoutData().getCardPaymentAmount();
            BigDecimal newCardPayment = computeRemainingBalance(oldCardPayment, remainingBalance);
            getCheckoutData().setCardPaymentAmount(newCardPayment);

            getListener().openDiscountEntry();
        }
    }

    /**
     * Subtracts newAmount only from a positive oldAmount and clamps the result at zero. Null
     * becomes zero, and zero or negative values come back unchanged; for example, -5 stays -5.
     */
    private BigDecimal computeRemainingBalance(BigDecimal oldAmount, BigDecimal newAmount) {
        if (null == oldAmount) {
            return BigDecimal.ZERO;
        }

        if (BigDecimalKt.isPositive(oldAmount)) {
            oldAmount = oldAmount.subtract(newAmount);
            if (BigDecimalKt.isNegative(oldAmount)) {
                oldAmount = BigDecimal.ZERO;
            }
        }

        return oldAmount;
    }

    @OnClick(R.id.gift_card_warning_cancel_button)
    void tappedCancel() {
        // Cancel does the same as OK on a zero-balance card.
        getListener().setSignatureRequired(true);
    }
}
