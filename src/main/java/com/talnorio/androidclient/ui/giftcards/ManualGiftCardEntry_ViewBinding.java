/*
 * Binds ManualGiftCardEntry's edit text and action button, and sends debounced clicks on that
 * button to onActionClicked. unbind clears both fields and the listener, and throws if it is
 * called a second time.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ManualGiftCardEntry_ViewBinding implements Unbinder {
    private ManualGiftCardEntry target;

    private View actionButtonView;

    public ManualGiftCardEntry_ViewBinding(final ManualGiftCardEntry target, View source) {
        this.target = target;

        View view;
        target.entryEditText = Utils.findRequiredViewAsType(source,
                R.id.manual_gift_card_edit_text,
                "field 'entryEditText'",
                TextInputEditText.class);
        // One view serves both a field and a click method, so it is looked up once here and then
        // cast below; the message names both uses.
        view = Utils.findRequiredView(source,
                R.id.manual_gift_card_button,
                "field 'actionButton' and method 'onActionClicked'");
        // castView throws if the view found for this id is not a Button.
        target.actionButton = Utils.castView(view,
                R.id.manual_gift_card_button,
                "field 'actionButton'",
                Button.class);
        // Kept separately so that unbind can still remove the listener after target.actionButton
        // has been set to null.
        actionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActionClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ManualGiftCardEntry target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.entryEditText = null;
        target.actionButton = null;

        actionButtonView.setOnClickListener(null);
        actionButtonView = null;
    }
}
