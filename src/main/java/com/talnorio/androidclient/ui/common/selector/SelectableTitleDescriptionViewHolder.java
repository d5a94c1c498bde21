/*
 * Base selector row for most holders in this package. It finds the title, description and
 * accessory views once, loads the checkmark image a single time, and shows or hides it in
 * setSelected. Subclasses fill the text in setItem, and most of their getLayoutId methods return
 * this class's layout so the inflated view carries the ids the constructor looks up.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.SelectableHolder;

public class SelectableTitleDescriptionViewHolder extends SelectableHolder {
    protected final TextView titleTextView;
    protected final TextView descriptionTextView;
    protected final ImageView accessoryImageView;

    public SelectableTitleDescriptionViewHolder(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.title_description_title_text_view);
        descriptionTextView = itemView.findViewById(R.id.title_description_description_text_view);
        accessoryImageView = itemView.findViewById(R.id.title_description_accessory_image_view);

        accessoryImageView.setImageResource(R.drawable.checkmark_blue);
    }

    @Override
    public void setSelected(boolean value) {
        super.setSelected(value);

        // INVISIBLE rather than GONE keeps the checkmark's space, so the text width stays the same
        // whether or not the row is selected.
        accessoryImageView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    public static int getLayoutId() {
        return R.layout.title_description_data_view;
    }
}
