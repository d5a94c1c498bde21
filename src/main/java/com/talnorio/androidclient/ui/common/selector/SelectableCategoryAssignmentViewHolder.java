/*
 * Selector row for a CategoryAssignment on the shared title-and-description layout. The title is
 * the category name that CategoryAssignmentHelper gives for the assignment, and the description is
 * left empty.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.model.printer.CategoryAssignmentHelper;

import unnamed.CategoryAssignment;

public class SelectableCategoryAssignmentViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableCategoryAssignmentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        // Any other item type leaves both text views unchanged after the base class has stored it.
        if(item instanceof CategoryAssignment) {
            CategoryAssignment assignment = (CategoryAssignment)item;
            titleTextView.setText(CategoryAssignmentHelper.getCategoryName(assignment));
            descriptionTextView.setText("");
        }
    }
}
