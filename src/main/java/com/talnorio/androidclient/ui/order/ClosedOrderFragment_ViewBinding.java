/*
 * Connects ClosedOrderFragment to its layout. Each of the six buttons is looked up by id, cast
 * into the fragment's matching field and given a click listener that calls the fragment's handler.
 * The binding keeps the fragment and every clicked view, so unbind can null the fields and drop
 * the listeners in the same pairs. It must be constructed after the layout holding all six ids is
 * inflated, and unbind may succeed only once.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageTextButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClosedOrderFragment_ViewBinding implements Unbinder {

    /**
     * The bound fragment. It becomes null after unbind, which is how a second unbind is detected.
     */
    private ClosedOrderFragment choosen;

    /**
     * Each of these views is kept only so that unbind can remove its click listener.
     */
    private View addTipView;
    private View returnItemsView;
    private View refundPaymentsView;
    private View emailView;
    private View printGiftView;
    private View printView;

    public ClosedOrderFragment_ViewBinding(ClosedOrderFragment target, View source) {
        choosen = target;

        View view;
        // findRequiredView throws an exception naming this field and method when the id is missing
        // from source. A layout without the button therefore fails at binding time instead of
        // leaving a null field.
        view = Utils.findRequiredView(source, R.id.closed_order_gift_button, "field 'printGiftButton' and method 'printGiftClicked'");
        // castView checks the view type: the gift, print and email buttons must be
        // ImageTextButton, while the tip, return and refund buttons must be TextView. A mismatch
        // fails binding.
        target.printGiftButton = Utils.castView(view, R.id.closed_order_gift_button, "field 'printGiftButton'", ImageTextButton.class);
        printGiftView = view;
        // Butter Knife's DebouncingOnClickListener drops clicks that arrive in quick succession,
        // so a double tap runs printGiftClicked once; the other five listeners behave the same
        // way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.printGiftClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.closed_order_print_button, "field 'printButton' and method 'printClicked'");
        target.printButton = Utils.castView(view, R.id.closed_order_print_button, "field 'printButton'", ImageTextButton.class);
        printView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.printClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.closed_order_email_button, "field 'emailButton' and method 'emailClicked'");
        target.emailButton = Utils.castView(view, R.id.closed_order_email_button, "field 'emailButton'", ImageTextButton.class);
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.emailClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.closed_order_add_tip_button, "field 'addTipButton' and method 'addTipClicked'");
        target.addTipButton = Utils.castView(view, R.id.closed_order_add_tip_button, "field 'addTipButton'", TextView.class);
        addTipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addTipClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.closed_order_return_items_button, "field 'returnItemsButton' and method 'returnItemsClicked'");
        target.returnItemsButton = Utils.castView(view, R.id.closed_order_return_items_button, "field 'returnItemsButton'", TextView.class);
        returnItemsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.returnItemsClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.closed_order_refund_payments_button, "field 'refundPaymentsButton' and method 'refundPaymentsClicked'");
        target.refundPaymentsButton = Utils.castView(view, R.id.closed_order_refund_payments_button, "field 'refundPaymentsButton'", TextView.class);
        refundPaymentsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.refundPaymentsClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ClosedOrderFragment target = choosen;
        // A second unbind throws IllegalStateException instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        choosen = null;

        // After this, the fragment no longer holds its views, and any later use of these six
        // button fields sees null.
        target.printGiftButton = null;
        target.printButton = null;
        target.emailButton = null;
        target.addTipButton = null;
        target.returnItemsButton = null;
        target.refundPaymentsButton = null;

        // Removing each listener breaks the link from the view to the anonymous listener, which
        // holds the fragment as target.
        printGiftView.setOnClickListener(null);
        printGiftView = null;
        printView.setOnClickListener(null);
        printView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        addTipView.setOnClickListener(null);
        addTipView = null;
        returnItemsView.setOnClickListener(null);
        returnItemsView = null;
        refundPaymentsView.setOnClickListener(null);
        refundPaymentsView = null;
    }
}
