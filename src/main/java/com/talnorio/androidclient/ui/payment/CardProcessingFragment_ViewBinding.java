/*
 * Binds CardProcessingFragment's frame layout field to the view with the matching id, and clears
 * it again on unbind.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class CardProcessingFragment_ViewBinding implements Unbinder {
    private CardProcessingFragment target;

    public CardProcessingFragment_ViewBinding(CardProcessingFragment target, View source) {
        this.target = target;

        // This throws if the id is missing or the view is not a FrameLayout, so a wrong layout
        // fails at bind time.
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.card_processing_frame_layout, "field 'frameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        CardProcessingFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frameLayout = null;
    }
}
