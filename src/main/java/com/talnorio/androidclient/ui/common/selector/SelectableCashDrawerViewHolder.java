/*
 * Selector row for a CashDrawerInfo that reuses the shared title-and-description layout: the
 * drawer's name becomes the title and the description is cleared.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.merchant.CashDrawerInfo;

public class SelectableCashDrawerViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableCashDrawerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof CashDrawerInfo) {
            CashDrawerInfo cashDrawerInfo = (CashDrawerInfo)item;
            titleTextView.setText(cashDrawerInfo.getName());
            // Cleared rather than left alone, so text from an earlier item bound to this view does
            // not show.
            descriptionTextView.setText("");
        }
    }
}
