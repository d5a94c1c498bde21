/*
 * Binds the four views of GiftCardActivationFragment's layout to its fields by id and clears them
 * in unbind. A lookup throws if a required view is missing or has another type, and a second
 * unbind throws IllegalStateException. No click listeners are wired, so unbind only clears fields.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class GiftCardActivationFragment_ViewBinding implements Unbinder {
    private GiftCardActivationFragment target;

    public GiftCardActivationFragment_ViewBinding(GiftCardActivationFragment target, View source) {
        this.target = target;

        target.activationLayout = Utils.findRequiredViewAsType(source, R.id.gift_card_activation_layout, "field 'activationLayout'", LinearLayout.class);
        target.textCardsRemaining = Utils.findRequiredViewAsType(source, R.id.gift_card_activation_remaining, "field 'textCardsRemaining'", TextView.class);
        target.textAmountToActivate = Utils.findRequiredViewAsType(source, R.id.gift_card_activation_balance, "field 'textAmountToActivate'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gift_card_activation_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GiftCardActivationFragment t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes any later unbind fail the null check above.
        target = null;

        t.activationLayout = null;
        t.textCardsRemaining = null;
        t.textAmountToActivate = null;
        t.recyclerView = null;

    }
}
