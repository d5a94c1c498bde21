/*
 * Selector row for an OrderType on the shared title-and-description layout; the display name is
 * the title and the description is empty.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.order.OrderType;

public class SelectableOrderTypeViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableOrderTypeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        // Other item types are still stored by the base class but leave the text unchanged.
        if(item instanceof OrderType) {
            OrderType orderType = (OrderType)item;
            titleTextView.setText(orderType.getDisplayName());
            descriptionTextView.setText("");
        }
    }

}
