/*
 * Shows one row of the settings section list, drawing its icon, title, colours and lock mark from
 * a SettingsSectionData item.
 */
package com.talnorio.androidclient.ui.settings;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.SettingsSectionData;

public class SettingsSectionDataView
    extends DataItemHolder
{
    private final ImageView imageView;
    private final TextView textView;
    private final ImageView lockImageView;

    public SettingsSectionDataView(View itemView) {
        super(itemView);

        // All three views are looked up once here; the ids must exist in the row layout or the
        // fields stay null.
        imageView = itemView.findViewById(R.id.settings_section_image_view);
        textView = itemView.findViewById(R.id.settings_section_text_view);
        lockImageView = itemView.findViewById(R.id.settings_section_lock_image);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);

        // Other DataItem types leave every view as it was last drawn, so a reused row keeps its
        // previous content.
        if (dataItem instanceof SettingsSectionData) {
            SettingsSectionData sectionDataView = (SettingsSectionData) dataItem;
            Resources resources = talnorio.getInstance().getResources();

            // A selected row uses its selected icon, so both icon ids must be valid drawables.
            int imageId = sectionDataView.isSelected() ? sectionDataView.getSelectedIconId() : sectionDataView.getIconId();

            imageView.setImageResource(imageId);
            textView.setText(sectionDataView.getTitle());
            // Selected rows get white text on a blue background; the others get light text on a
            // light highlight.
            textView.setTextColor(resources.getColor(sectionDataView.isSelected() ? R.color.white : R.color.talnorioLightText));
            itemView.setBackgroundColor(resources.getColor(sectionDataView.isSelected() ? R.color.talnorioBlue : R.color.talnorioLightHighlight));
            // INVISIBLE keeps the lock icon's space, so titles line up whether or not a section is
            // locked.
            lockImageView.setVisibility(sectionDataView.isLocked() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
