/*
 * Lets the user apply a pending amount from the checkout data either as a tip or as cash back on
 * the order payment's request. Each choice copies the whole pending amount into one field and
 * zeroes the other field and the pending amount. It then moves on to discount entry. onResume
 * shows the pending amount formatted as currency.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;

import java.math.BigDecimal;

import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.Logger;
import unnamed.PaymentRequest;

public class CashBackFragment extends CheckoutFragment {
    @BindView(R.id.cash_back_amount_text_field)
    TextView amountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.cash_back_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);

        getListener().createTextButton(false, null, null);

        // The amount is read on each resume, so the figure shown follows the current pending
        // amount.
        amountTextView.setText(CurrencyFormatter.formatCurrency(getCheckoutData().getPendingAmount()));
    }

    @OnClick(R.id.cash_back_apply_tip_button)
    public void applyTipClicked() {
        Logger.debug("apply as tip");

        PaymentRequest request = getCheckoutData().getOrderPayment().getPaymentRequest();
        // For example, a pending amount of 5.00 leaves tip 5.00, cash back 0 and pending 0.
        request.setTipAmount(getCheckoutData().getPendingAmount());
        // Zeroed so that a cash-back amount set on an earlier choice does not remain alongside the
        // tip.
        request.setCashBackAmount(BigDecimal.ZERO);
        // Pending is zeroed only after it has been copied into the request. Swapping these steps
        // would store zero as the tip.
        getCheckoutData().setPendingAmount(BigDecimal.ZERO);

        getListener().openDiscountEntry();
    }

    @OnClick(R.id.cash_back_issue_text_view)
    public void issueCashBackClicked() {
        Logger.debug("apply as cash");

        PaymentRequest request = getCheckoutData().getOrderPayment().getPaymentRequest();
        // Mirrors the tip path: a pending amount of 5.00 gives cash back 5.00 and tip 0.
        request.setCashBackAmount(getCheckoutData().getPendingAmount());
        request.setTipAmount(BigDecimal.ZERO);
        getCheckoutData().setPendingAmount(BigDecimal.ZERO);

        getListener().openDiscountEntry();
    }
}
