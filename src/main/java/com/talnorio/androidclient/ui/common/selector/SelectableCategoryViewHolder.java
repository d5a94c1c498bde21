/*
 * Selector row for a MenuCategory on the shared title-and-description layout; the title is the
 * value of getCategoryType and the description is emptied.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.menu.MenuCategory;

public class SelectableCategoryViewHolder extends SelectableTitleDescriptionViewHolder {
    /**
     * Delegates to the parent, so this row inflates the same layout whose ids the parent
     * constructor looks up.
     */
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableCategoryViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof MenuCategory) {
            MenuCategory category = (MenuCategory)item;
            titleTextView.setText(category.getCategoryType());
            descriptionTextView.setText("");
        }
    }
}
