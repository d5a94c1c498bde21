/*
 * Binds EmailOrderReceiptFragment's frame layout field to the send-email container view and clears
 * it again on unbind.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class EmailOrderReceiptFragment_ViewBinding implements Unbinder {
    private EmailOrderReceiptFragment target;

    public EmailOrderReceiptFragment_ViewBinding(EmailOrderReceiptFragment target, View source) {
        this.target = target;

        // Fails at bind time if the layout has no FrameLayout with this id.
        target.sendEmailFrameLayout = Utils.findRequiredViewAsType(source, R.id.send_email_fragment_layout, "field 'sendEmailFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        EmailOrderReceiptFragment target = this.target;
        // The first unbind nulls target, so a repeated call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sendEmailFrameLayout = null;
    }
}
