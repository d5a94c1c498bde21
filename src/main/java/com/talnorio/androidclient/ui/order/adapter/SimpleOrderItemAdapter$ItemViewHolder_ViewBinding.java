/*
 * Binds and clears the single title field of a SimpleOrderItemAdapter row holder; the
 * ButterKnife.bind call in the holder's constructor is what leads to this class being used.
 */
package com.talnorio.androidclient.ui.order.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class SimpleOrderItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private SimpleOrderItemAdapter.ItemViewHolder target;

    public SimpleOrderItemAdapter$ItemViewHolder_ViewBinding(SimpleOrderItemAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // The title view is required, so a row layout that lacks it, or has a view other than a
        // TextView there, throws at bind time.
        target.title = Utils.findRequiredViewAsType(source, R.id.simple_order_item_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        SimpleOrderItemAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
    }
}
