/*
 * Selector row for a Tag on the shared title-and-description layout, showing the tag's name as the
 * title and clearing the description.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.menu.Tag;

public class SelectableTagViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableTagViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        // Non-Tag items leave both text views as they were.
        if(item instanceof Tag) {
            Tag tag = (Tag)item;
            titleTextView.setText(tag.getName());
            descriptionTextView.setText("");
        }
    }
}
