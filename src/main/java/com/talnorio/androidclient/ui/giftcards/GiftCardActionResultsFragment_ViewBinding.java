/*
 * Connects the gift card results screen to its layout. Six views are looked up by id and assigned
 * to the fragment, and the action and print buttons are assigned to fields and also given click
 * listeners. Each button is found once as a plain View, cast to TextViewButton for its field, and
 * kept here so unbind() can detach its listener. unbind() nulls every field it set and throws
 * IllegalStateException on a second call, because the stored target is cleared first.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GiftCardActionResultsFragment_ViewBinding implements Unbinder {
    private GiftCardActionResultsFragment target;
    private View actionButton;
    private View printButton;

    public GiftCardActionResultsFragment_ViewBinding(GiftCardActionResultsFragment target, View source) {
        this.target = target;
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.gift_card_result_nav_header, "field 'navHeader'", NavHeader.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.gift_card_result_title, "field 'txtTitle'", TextView.class);
        target.txtMsgTitle1 = Utils.findRequiredViewAsType(source, R.id.gift_card_result_msg1_title, "field 'txtMsgTitle1'", TextView.class);
        target.txtMsgBody1 = Utils.findRequiredViewAsType(source, R.id.gift_card_result_msg1_body, "field 'txtMsgBody1'", TextView.class);
        target.txtMsgTitle2 = Utils.findRequiredViewAsType(source, R.id.gift_card_result_msg2_title, "field 'txtMsgTitle2'", TextView.class);
        target.txtMsgBody2 = Utils.findRequiredViewAsType(source, R.id.gift_card_result_msg2_body, "field 'txtMsgBody2'", TextView.class);
        // The description names both the field and the click method and appears in the failure
        // raised when the id is not found.
        View view = Utils.findRequiredView(source, R.id.gift_card_result_action_button, "field 'btnAction' and method 'tappedAction'");
        // castView checks the found view against TextViewButton and fails with the field
        // description if the layout uses another type.
        target.btnAction = Utils.castView(view, R.id.gift_card_result_action_button, "field 'btnAction'", TextViewButton.class);
        this.actionButton = view;
        // The debouncing listener guards against rapid repeated taps reaching tappedAction, which
        // may replace this screen or open card payment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tappedAction();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.gift_card_result_print_button, "field 'btnPrint' and method 'tappedPrint'");
        target.btnPrint = Utils.castView(view2, R.id.gift_card_result_print_button, "field 'btnPrint'", TextViewButton.class);
        this.printButton = view2;
        // tappedPrint does nothing unless printing is enabled, so a tap here can pass through with
        // no visible effect.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tappedPrint();
            }
        });
    }

    @Override
    public void unbind() {
        GiftCardActionResultsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.navHeader = null;
        target.txtTitle = null;
        target.txtMsgTitle1 = null;
        target.txtMsgBody1 = null;
        target.txtMsgTitle2 = null;
        target.txtMsgBody2 = null;
        target.btnAction = null;
        target.btnPrint = null;
        // Each anonymous listener holds target, so detaching them after the fields are nulled
        // stops taps from reaching the unbound fragment.
        this.actionButton.setOnClickListener(null);
        this.actionButton = null;
        this.printButton.setOnClickListener(null);
        this.printButton = null;
    }
}
