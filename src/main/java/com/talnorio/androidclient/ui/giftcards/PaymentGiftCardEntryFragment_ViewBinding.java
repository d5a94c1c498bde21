/*
 * Binds PaymentGiftCardEntryFragment's instruction text view and recycler view from its inflated
 * layout, and clears them in unbind. No click listeners are attached here, because taps on list
 * cells reach the fragment through the SettingsAdapter it creates.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class PaymentGiftCardEntryFragment_ViewBinding implements Unbinder {
    private PaymentGiftCardEntryFragment target;

    public PaymentGiftCardEntryFragment_ViewBinding(PaymentGiftCardEntryFragment target,
                                                    View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // requested type.
        target.instructionsTextView = Utils.findRequiredViewAsType(source,
                R.id.payment_gift_card_entry_instruction_text_view,
                "field 'instructionsTextView'",
                TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source,
                R.id.payment_gift_card_entry_recycler_view,
                "field 'recyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        PaymentGiftCardEntryFragment target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.instructionsTextView = null;
        target.recyclerView = null;
    }
}
