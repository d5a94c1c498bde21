/*
 * Connects CashBackFragment to its layout by binding the amount text view and wiring the tip and
 * cash-back controls to the fragment's two click handlers. The clicked views are kept in fields so
 * that unbind can remove their listeners and drop every reference.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CashBackFragment_ViewBinding implements Unbinder {
    private CashBackFragment target;

    private View applyTipView;
    private View issueCashBackView;

    public CashBackFragment_ViewBinding(final CashBackFragment target, View source) {
        this.target = target;

        target.amountTextView = Utils.findRequiredViewAsType(source, R.id.cash_back_amount_text_field, "field 'amountTextView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.cash_back_apply_tip_button, "method 'applyTipClicked'");
        applyTipView = view;
        // DebouncingOnClickListener ignores clicks until the current one has been posted back, so
        // a quick double tap runs applyTipClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyTipClicked();
            }
        });
        // The same local is reused for the second view, and the field keeps the reference that
        // unbind needs.
        view = Utils.findRequiredView(source, R.id.cash_back_issue_text_view, "method 'issueCashBackClicked'");
        issueCashBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.issueCashBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CashBackFragment target = this.target;
        // target is nulled on the first call, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.amountTextView = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the fragment after unbind.
        applyTipView.setOnClickListener(null);
        applyTipView = null;
        issueCashBackView.setOnClickListener(null);
        issueCashBackView = null;
    }
}
