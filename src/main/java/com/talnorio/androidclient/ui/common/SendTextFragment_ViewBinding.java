/*
 * Butter Knife binder that fills SendTextFragment's view fields from the inflated layout and
 * routes taps on the send button to sendText. Each lookup carries a description naming the field,
 * and the method for the button, so that the error for a missing id or a wrong view type
 * identifies the binding. unbind clears the fields and the listener and may be called only once.
 */
package com.talnorio.androidclient.ui.common;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendTextFragment_ViewBinding implements Unbinder {
    private SendTextFragment target;

    /**
     * Kept so that unbind can detach the click listener attached to the send button in the
     * constructor.
     */
    private View sendButtonView;

    public SendTextFragment_ViewBinding(final SendTextFragment target, View source) {
        this.target = target;

        target.sendTextLayout = Utils.findRequiredViewAsType(source, R.id.send_text_layout, "field 'sendTextLayout'", LinearLayout.class);
        target.enterPhoneText = Utils.findRequiredViewAsType(source, R.id.send_text_enter_phone_text, "field 'enterPhoneText'", TextView.class);
        target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.send_text_phone_edit_text, "field 'phoneEditText'", EditText.class);

        // One lookup serves both the textButton field and the click binding, which is why the
        // description names both.
        View sendButtonView = Utils.findRequiredView(source, R.id.send_text_send_button, "field 'textButton' and method 'sendText'");
        target.textButton = Utils.castView(sendButtonView, R.id.send_text_send_button, "field 'textButton'", TextView.class);
        this.sendButtonView = sendButtonView;
        // DebouncingOnClickListener drops repeat clicks that come in quick succession, so a double
        // tap calls sendText once.
        sendButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendText();
            }
        });

        target.phoneLabel = Utils.findRequiredViewAsType(source, R.id.send_text_phone_label, "field 'phoneLabel'", TextView.class);
        target.customerConsentText = Utils.findRequiredViewAsType(source, R.id.send_text_customer_consent, "field 'customerConsentText'", TextView.class);
        target.sendButtonLayout = Utils.findRequiredViewAsType(source, R.id.send_text_send_button_layout, "field 'sendButtonLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target marks whether the binder is still bound: it is nulled first, so a second unbind
        // throws IllegalStateException.
        SendTextFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.sendTextLayout = null;
            target.enterPhoneText = null;
            target.phoneEditText = null;
            target.textButton = null;
            target.phoneLabel = null;
            target.customerConsentText = null;
            target.sendButtonLayout = null;
            // Detaching the listener means the button no longer refers to the fragment once
            // unbound.
            this.sendButtonView.setOnClickListener(null);
            this.sendButtonView = null;
        }
    }
}
