/*
 * Selector row for any object, showing its toString value as the title and an empty description.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

public class SelectableStringViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableStringViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        // No type check is made here, so item must be non-null or this call throws.
        titleTextView.setText(item.toString());
        descriptionTextView.setText("");
    }
}
