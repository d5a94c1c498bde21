/*
 * Connects a GiftCardBalanceWarningFragment to its inflated layout. The constructor finds four
 * required text views and stores them in the fragment's fields, then puts debounced click
 * listeners on the OK and cancel buttons that call tappedOK and tappedCancel. unbind undoes all of
 * this and works only once per binding.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GiftCardBalanceWarningFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null, which is how a second unbind call is detected.
     */
    private GiftCardBalanceWarningFragment target;

    /**
     * The fragment has no field for this button, so it is kept here only so that unbind can detach
     * its listener.
     */
    private View okButtonView;

    private View cancelButtonView;

    public GiftCardBalanceWarningFragment_ViewBinding(final GiftCardBalanceWarningFragment target,
                                                      View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if source has no view with this id or the view is not a
        // TextView; the quoted text names the field in that error.
        target.textDescription = Utils.findRequiredViewAsType(source,
                R.id.gift_card_warning_description,
                "field 'textDescription'",
                TextView.class);
        target.textPrompt = Utils.findRequiredViewAsType(source,
                R.id.gift_card_warning_prompt,
                "field 'textPrompt'",
                TextView.class);
        target.textAmountDue = Utils.findRequiredViewAsType(source,
                R.id.gift_card_warning_amount_due,
                "field 'textAmountDue'",
                TextView.class);
        target.textAmountOnCard = Utils.findRequiredViewAsType(source,
                R.id.gift_card_warning_amount_on_card,
                "field 'textAmountOnCard'",
                TextView.class);
        view = Utils.findRequiredView(source,
                R.id.gift_card_warning_ok_button,
                "method 'tappedOK'");
        okButtonView = view;
        // A debounced listener drops a click that comes right after another debounced click, so a
        // quick double tap does not call tappedOK twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tappedOK();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.gift_card_warning_cancel_button,
                "method 'tappedCancel'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tappedCancel();
            }
        });
    }

    @Override
    public void unbind() {
        GiftCardBalanceWarningFragment target = this.target;
        // A second unbind fails loudly instead of dereferencing the already cleared button views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textDescription = null;
        target.textPrompt = null;
        target.textAmountDue = null;
        target.textAmountOnCard = null;

        // Removing the listener drops the anonymous class's reference to target, so the view no
        // longer holds the fragment.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
