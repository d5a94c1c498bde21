/*
 * Selector row for a ChoiceItem, copying its text and description fields into the shared layout.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import unnamed.ChoiceItem;

/**
 * Declares no getLayoutId, so a call through this class name resolves to the parent's static
 * method.
 */
public class SelectableDataViewHolder extends SelectableTitleDescriptionViewHolder {
    public SelectableDataViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof ChoiceItem) {
            ChoiceItem dataItem = (ChoiceItem)item;
            titleTextView.setText(dataItem.text);
            descriptionTextView.setText(dataItem.description);
        }
    }
}
