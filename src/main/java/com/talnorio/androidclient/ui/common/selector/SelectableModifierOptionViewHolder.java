/*
 * Selector row for a ModifierOption on the shared title-and-description layout, showing its label
 * as the title.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.menu.ModifierOption;

public class SelectableModifierOptionViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableModifierOptionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof ModifierOption) {
            ModifierOption modifierOption = (ModifierOption)item;
            titleTextView.setText(modifierOption.getLabel());
            // Emptied on every bind of a ModifierOption, so description text from a previously
            // bound item is not left showing.
            descriptionTextView.setText("");
        }
    }
}
