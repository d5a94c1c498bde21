/*
 * A list row holder for SpacedTextData that shows a title, an optional description and an
 * accessory icon chosen from the item's ChevronStyle.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.SpacedTextData;
import unnamed.UiEnums;

public class SpacedDataView extends DataItemHolder {

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final ImageView accessoryImageView;

    public SpacedDataView(final View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.spaced_data_view_title);
        descriptionTextView = itemView.findViewById(R.id.spaced_data_view_description);
        accessoryImageView = itemView.findViewById(R.id.spaced_data_view_accessory);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        if (dataItem instanceof SpacedTextData) {
            SpacedTextData casted = (SpacedTextData) dataItem;
            titleTextView.setText(casted.getTitle());
            descriptionTextView.setText(casted.getDescription());
            // The check uses the text as the view now holds it, so an empty description collapses
            // the line entirely with GONE.
            descriptionTextView.setVisibility(descriptionTextView.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // None uses INVISIBLE, so the icon keeps its space and titles line up across rows.
            accessoryImageView.setVisibility(casted.getStyle() == UiEnums.ChevronStyle.None ? View.INVISIBLE : View.VISIBLE);
            // None has no case, so the old image stays set but hidden.
            switch (casted.getStyle()) {
                case Checkmark:
                    accessoryImageView.setImageResource(R.drawable.checkmark_blue);
                    break;
                case Chevron:
                    accessoryImageView.setImageResource(R.drawable.chevron_large_blue);
                    break;
            }
        }
    }
}
