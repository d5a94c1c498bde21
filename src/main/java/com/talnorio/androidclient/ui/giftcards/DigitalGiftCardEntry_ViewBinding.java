/*
 * Wires the digital gift card entry screen to its layout. The three text fields are looked up by
 * id and assigned to the fragment, and the send button gets a click listener that calls
 * tappedSend. The button view is kept so that unbind() can remove its listener; unbind() clears
 * everything it set and throws if called twice.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DigitalGiftCardEntry_ViewBinding implements Unbinder {
    private DigitalGiftCardEntry target;
    private View sendButton;

    public DigitalGiftCardEntry_ViewBinding(DigitalGiftCardEntry target, View source) {
        this.target = target;
        target.toEditText = Utils.findRequiredViewAsType(source, R.id.digital_gift_card_to_edit_text, "field 'toEditText'", TextInputEditText.class);
        target.fromEditText = Utils.findRequiredViewAsType(source, R.id.digital_gift_card_from_edit_text, "field 'fromEditText'", TextInputEditText.class);
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.digital_gift_card_message_edit_text, "field 'messageEditText'", TextInputEditText.class);
        // The send button is needed only for its click handler, so it is found as a plain View and
        // not stored on the fragment.
        View view = Utils.findRequiredView(source, R.id.digital_gift_card_send_button, "method 'tappedSend'");
        this.sendButton = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // handled, which guards against double taps starting two activations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tappedSend();
            }
        });
    }

    @Override
    public void unbind() {
        DigitalGiftCardEntry target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toEditText = null;
        target.fromEditText = null;
        target.messageEditText = null;
        // The anonymous listener captured target, so detaching it stops later taps from reaching
        // the unbound fragment.
        this.sendButton.setOnClickListener(null);
        this.sendButton = null;
    }
}
