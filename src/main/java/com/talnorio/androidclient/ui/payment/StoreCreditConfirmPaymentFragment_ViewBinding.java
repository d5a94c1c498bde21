/*
 * Binds StoreCreditConfirmPaymentFragment's five views by id (title, balance label, balance
 * amount, tender amount entry and pay button) and clears them on unbind. No listener is set here;
 * the fragment attaches its pay click listener itself in onViewCreated.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.Utils;

public class StoreCreditConfirmPaymentFragment_ViewBinding implements Unbinder {
    private StoreCreditConfirmPaymentFragment target;

    public StoreCreditConfirmPaymentFragment_ViewBinding(StoreCreditConfirmPaymentFragment target, View source) {
        this.target = target;

        target.textTitle = Utils.findRequiredViewAsType(source, R.id.store_credit_confirm_title, "field 'textTitle'", TextView.class);
        target.textBalance = Utils.findRequiredViewAsType(source, R.id.store_credit_confirm_balance_text, "field 'textBalance'", TextView.class);
        target.textBalanceAmount = Utils.findRequiredViewAsType(source, R.id.store_credit_confirm_balance_amount, "field 'textBalanceAmount'", TextView.class);
        // The layout must declare a CurrencyEditText and a TextViewButton for these two ids, or
        // binding throws with the field name in the message.
        target.tenderAmountText = Utils.findRequiredViewAsType(source, R.id.store_credit_tender_amount, "field 'tenderAmountText'", CurrencyEditText.class);
        target.buttonPay = Utils.findRequiredViewAsType(source, R.id.store_credit_pay_button, "field 'buttonPay'", TextViewButton.class);
    }

    @Override
    public void unbind() {
        StoreCreditConfirmPaymentFragment target = this.target;
        // target is nulled just below, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment's view fields are null, so using them after unbind raises a
        // NullPointerException.
        target.textTitle = null;
        target.textBalance = null;
        target.textBalanceAmount = null;
        target.tenderAmountText = null;
        target.buttonPay = null;
    }
}
