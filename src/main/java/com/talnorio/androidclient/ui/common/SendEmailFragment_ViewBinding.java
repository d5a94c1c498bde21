/*
 * Butter Knife binder that fills SendEmailFragment's view fields from the inflated layout and
 * routes taps on the send button to sendEmail. Each lookup names the field, and the method for the
 * button, so that the error thrown for a missing id or a wrong view type points at the failing
 * binding. unbind reverses all of this and works only once per binder.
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

public class SendEmailFragment_ViewBinding implements Unbinder {
    private SendEmailFragment target;

    /**
     * The send button view is kept so that unbind can remove the click listener set in the
     * constructor.
     */
    private View sendButtonView;

    public SendEmailFragment_ViewBinding(final SendEmailFragment target, View source) {
        this.target = target;

        target.sendEmailLayout = Utils.findRequiredViewAsType(source, R.id.send_email_layout, "field 'sendEmailLayout'", LinearLayout.class);
        target.enterEmailText = Utils.findRequiredViewAsType(source, R.id.send_email_enter_email_text, "field 'enterEmailText'", TextView.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.send_email_address_edit_text, "field 'emailEditText'", EditText.class);

        // The button is looked up once and used for both the emailButton field and the click
        // binding; the description names both for the error message.
        View sendButtonView = Utils.findRequiredView(source, R.id.send_email_send_button, "field 'emailButton' and method 'sendEmail'");
        target.emailButton = Utils.castView(sendButtonView, R.id.send_email_send_button, "field 'emailButton'", TextView.class);
        this.sendButtonView = sendButtonView;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
        // double tap calls sendEmail once.
        sendButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendEmail();
            }
        });

        target.emailLabel = Utils.findRequiredViewAsType(source, R.id.send_email_email_label, "field 'emailLabel'", TextView.class);
        target.customerConsentText = Utils.findRequiredViewAsType(source, R.id.send_email_customer_consent, "field 'customerConsentText'", TextView.class);
        target.sendButtonLayout = Utils.findRequiredViewAsType(source, R.id.send_email_send_button_layout, "field 'sendButtonLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target doubles as the bound flag: it is nulled first, so a second unbind throws
        // IllegalStateException instead of clearing the fields twice.
        SendEmailFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.sendEmailLayout = null;
            target.enterEmailText = null;
            target.emailEditText = null;
            target.emailButton = null;
            target.emailLabel = null;
            target.customerConsentText = null;
            target.sendButtonLayout = null;
            // Removing the listener stops the button from holding a reference to the fragment
            // after unbinding.
            this.sendButtonView.setOnClickListener(null);
            this.sendButtonView = null;
        }
    }
}
