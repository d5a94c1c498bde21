/*
 * Connects PaymentSelectionFragment to its layout by finding each required view by id, casting it
 * to the field's type and assigning it. The views are the split buttons, an image, label and
 * button for each tender type, the tender amount views, the status text, the pay and manual-entry
 * buttons, and the split-positions list. The pre-auth and use-pre-auth buttons also get click
 * listeners that call the fragment's handlers. unbind nulls every field, detaches those two
 * listeners and refuses a second call.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentSelectionFragment_ViewBinding implements Unbinder {
    private PaymentSelectionFragment target;

    private View preAuthView;
    private View usePreAuthView;

    public PaymentSelectionFragment_ViewBinding(final PaymentSelectionFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different class, and the
        // quoted string names the field in that error. A layout change therefore fails at bind
        // time, not at first use.
        target.splitPaymentButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_payment_button, "field 'splitPaymentButton'", TextView.class);
        target.splitHalfButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_half_button, "field 'splitHalfButton'", TextView.class);
        target.splitQuarterButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_quarter_button, "field 'splitQuarterButton'", TextView.class);
        target.splitCustomButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_custom_button, "field 'splitCustomButton'", TextView.class);
        target.splitByPositionButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_by_position_button, "field 'splitByPositionButton'", TextView.class);
        // Each tender type repeats one pattern of image, label and then container. A new type
        // needs three ids and three fields, assigned here and nulled in unbind.
        target.creditImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_credit_image, "field 'creditImage'", ImageView.class);
        target.creditLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_credit_label, "field 'creditLabel'", TextView.class);
        // The button is bound as a ViewGroup, so the layout element for it must be a container
        // view.
        target.creditButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_credit_button, "field 'creditButton'", ViewGroup.class);
        target.cashImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_cash_image, "field 'cashImage'", ImageView.class);
        target.cashLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_cash_label, "field 'cashLabel'", TextView.class);
        target.cashButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_cash_button, "field 'cashButton'", ViewGroup.class);
        target.checkImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_check_image, "field 'checkImage'", ImageView.class);
        target.checkLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_check_label, "field 'checkLabel'", TextView.class);
        target.checkButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_check_button, "field 'checkButton'", ViewGroup.class);
        target.giftCardImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_gift_card_image, "field 'giftCardImage'", ImageView.class);
        target.giftCardLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_gift_card_label, "field 'giftCardLabel'", TextView.class);
        target.giftCardButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_gift_card_button, "field 'giftCardButton'", ViewGroup.class);
        target.storeCreditImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_store_credit_image, "field 'storeCreditImage'", ImageView.class);
        target.storeCreditLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_store_credit_label, "field 'storeCreditLabel'", TextView.class);
        target.storeCreditButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_store_credit_button, "field 'storeCreditButton'", ViewGroup.class);
        target.otherImage = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_other_image, "field 'otherImage'", ImageView.class);
        target.otherLabel = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_other_label, "field 'otherLabel'", TextView.class);
        target.otherButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_type_other_button, "field 'otherButton'", ViewGroup.class);
        target.tenderAmountText = Utils.findRequiredViewAsType(source, R.id.payment_selection_tender_amount_text, "field 'tenderAmountText'", TextView.class);
        // The cast checks the concrete class, so the layout must declare a PaymentEditText here
        // and not a plain EditText.
        target.tenderAmountEditText = Utils.findRequiredViewAsType(source, R.id.payment_selection_tender_amount_edit_text, "field 'tenderAmountEditText'", PaymentEditText.class);
        View view;
        // These views are both a field and a click target, so each is found once and then cast.
        // The description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.payment_selection_preauth_button, "field 'preAuthButton' and method 'preAuthClicked'");
        // castView throws if the view found above is not a TextView.
        target.preAuthButton = Utils.castView(view, R.id.payment_selection_preauth_button, "field 'preAuthButton'", TextView.class);
        // Kept in this binding so that unbind can still reach the view to remove its listener
        // after target.preAuthButton has been nulled.
        preAuthView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // posted back, so a double tap calls preAuthClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is final so the anonymous listener can capture it. The listener holds the
                // fragment reachable until unbind clears it.
                target.preAuthClicked();
            }
        });
        // Same find, cast and keep sequence as the pre-auth button, with its own binding field.
        view = Utils.findRequiredView(source, R.id.payment_selection_use_preauth_button, "field 'usePreAuthButton' and method 'usePreAuthClicked'");
        target.usePreAuthButton = Utils.castView(view, R.id.payment_selection_use_preauth_button, "field 'usePreAuthButton'", TextView.class);
        usePreAuthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.usePreAuthClicked();
            }
        });
        // From here on the remaining views are bound as fields only, with no listener set in this
        // class.
        target.notesButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_notes_button, "field 'notesButton'", ImageView.class);
        target.msrStatusText = Utils.findRequiredViewAsType(source, R.id.payment_selection_msr_status_text, "field 'msrStatusText'", TextView.class);
        // payButton and manualEntryButton are bound as plain Buttons and get no click listener
        // here.
        target.payButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_pay_button, "field 'payButton'", Button.class);
        target.manualEntryButton = Utils.findRequiredViewAsType(source, R.id.payment_selection_manual_entry_button, "field 'manualEntryButton'", Button.class);
        // The split-positions list must be an androidx RecyclerView, or the typed lookup throws.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.payment_selection_split_positions_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PaymentSelectionFragment target = this.target;
        // target is nulled on the first call, so calling unbind again throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is nulled here, so the fragment holds no views
        // of a torn-down layout. A field added to the constructor needs a matching line in this
        // list.
        target.splitPaymentButton = null;
        target.splitHalfButton = null;
        target.splitQuarterButton = null;
        target.splitCustomButton = null;
        target.splitByPositionButton = null;
        target.creditImage = null;
        target.creditLabel = null;
        target.creditButton = null;
        target.cashImage = null;
        target.cashLabel = null;
        target.cashButton = null;
        target.checkImage = null;
        target.checkLabel = null;
        target.checkButton = null;
        target.giftCardImage = null;
        target.giftCardLabel = null;
        target.giftCardButton = null;
        target.storeCreditImage = null;
        target.storeCreditLabel = null;
        target.storeCreditButton = null;
        target.otherImage = null;
        target.otherLabel = null;
        target.otherButton = null;
        target.tenderAmountText = null;
        target.tenderAmountEditText = null;
        target.preAuthButton = null;
        target.usePreAuthButton = null;
        target.notesButton = null;
        target.msrStatusText = null;
        target.payButton = null;
        target.manualEntryButton = null;
        target.recyclerView = null;

        // Listeners are cleared through the views kept in this binding, because the fragment's own
        // fields are already null at this point.
        preAuthView.setOnClickListener(null);
        preAuthView = null;
        usePreAuthView.setOnClickListener(null);
        usePreAuthView = null;
    }
}
