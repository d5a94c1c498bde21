package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import java.math.BigDecimal;

import unnamed.BigDecimalKt;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.Logger;

/**
 * Confirms a payment from either a store credit or, when no store credit is selected, the
 * customer's house account.
 */
public class StoreCreditConfirmPaymentFragment extends CheckoutFragment {
    @BindView(R.id.store_credit_confirm_title)
    TextView textTitle;

    @BindView(R.id.store_credit_confirm_balance_text)
    TextView textBalance;

    @BindView(R.id.store_credit_confirm_balance_amount)
    TextView textBalanceAmount;

    @BindView(R.id.store_credit_tender_amount)
    CurrencyEditText tenderAmountText;

    @BindView(R.id.store_credit_pay_button)
    TextViewButton buttonPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.store_credit_payment_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BigDecimal amount;

        if (isHouseAccountPayment()) {
            textTitle.setText(getString(R.string.HouseAccount));
            textBalance.setText(getString(R.string.CurrentBalance));
            textBalanceAmount.setText(CurrencyFormatter.formatCurrency(getCheckoutData().getCustomer().getHouseAccountBalance()));

            amount = calculateHouseAccountAmount();
        } else {
            StoreCredit storeCredit = getCheckoutData().getStoreCredit();

            textTitle.setText(getString(R.string.SC_NumberX, storeCredit.getBarCode()));
            textBalance.setText(getString(R.string.AvailableAmount));
            textBalanceAmount.setText(CurrencyFormatter.formatCurrency(storeCredit.getBalance()));

            if (getCheckoutData().getAmountDue().compareTo(storeCredit.getBalance()) > 0) {
                // if the split amount exceeds the available store credit balance then pre-fill the amount edit text
                // with the total balance of the store credit account
                amount = storeCredit.getBalance();
            } else {
                // if the store credit account has a balance greater than or equal to the split amount then
                // pre-fill with the split amount
                amount = getCheckoutData().getAmountDue();
            }
        }

        // The pre-filled amount is also the maximum, so the tender can be lowered but never raised
        // above what the balance allows.
        tenderAmountText.setAmount(amount);
        tenderAmountText.setMaxAmount(amount);

        buttonPay.setOnClickListener(this::onPayClicked);
    }

    private void onPayClicked(View view) {
        submitPayment();
    }

    @Override
    public void onResume() {
        super.onResume();

        getListener().createImageButton(true, false);

        getListener().createTextButton(false, null, null);
    }

    private boolean isHouseAccountPayment() {
        // without a selected store credit, this payment is being made using house account
        return getCheckoutData().getStoreCredit() == null;
    }

    /**
     * The store setting overrides the customer flag. When getNegativeHouseAccountEnabled() returns
     * 0, negative balances are refused whatever the account allows.
     */
    private boolean allowsNegativeHouseAccount() {
        if (talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() == 0) {
            return false;
        }
        return getCheckoutData().getCustomer().getHouseAccount().getAllowNegativeBalance();
    }

    // determine how much of the split amount that can be used for house account
    // if the balance is positive, then the amount should be the balance amount up to the split amount
    // if the balance is negative, then the amount should be the split amount up to the max negative balance
    private BigDecimal calculateHouseAccountAmount() {
        // A zero balance is not positive, so it takes the negative-balance branches. If negatives
        // are not allowed it yields 0.
        final BigDecimal balance = getCheckoutData().getCustomer().getHouseAccountBalance();
        BigDecimal amount = getCheckoutData().getAmountDue();

        if (BigDecimalKt.isPositive(balance)) {
            // Examples: balance 100 with split 80 gives 80. Balance 50 with split 80 gives 50.
            if (balance.compareTo(amount) >= 0) {
                return amount;
            }
            return balance;
        } else if (!allowsNegativeHouseAccount()) {
            return BigDecimal.ZERO;
        } else if (BigDecimalKt.isNotZero(talnorio.getInstance().getAppComponent().getMerchantData().getMaxHouseAccountBalance())) {
            BigDecimal availableBalance = talnorio.getInstance().getAppComponent().getMerchantData().getMaxHouseAccountBalance().subtract(balance.negate()).max(BigDecimal.ZERO);
            if (availableBalance.compareTo(amount) < 0) {
                amount = availableBalance;
            }
        }

        return amount;
    }

    private void submitPayment() {
        // The amount comes from the edit field, so any edit the user made below the maximum is
        // what gets tendered.
        BigDecimal amount = tenderAmountText.getAmount();

        BigDecimal totalAmount = getCheckoutData().getAmountDue();
        Logger.debug("split: " + CurrencyFormatter.formatCurrency(totalAmount) + ", tender: " + CurrencyFormatter.formatCurrency(amount));

        getCheckoutData().getOrderDetails().setStoreCreditTransaction(true);
        getCheckoutData().getOrderDetails().setStoreCreditIssuanceMode(OrderDetails.StoreCreditIssuance.AsPayment);

        getCheckoutData().setTenderAmount(amount);
        getCheckoutData().applyTender("CLIENT", null);

        getListener().openDiscountEntry();
    }
}
