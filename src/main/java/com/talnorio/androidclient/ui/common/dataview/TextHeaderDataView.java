/*
 * A section header holder that shows a title, a center subtitle and a description from
 * TextHeaderData. It colors the header from the item's ThemeMode through its applyColorScheme
 * override. setDataItem fills the texts when the item is a TextHeaderData. It then applies the
 * color scheme for any item type, always on itemView.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.DataItem;
import unnamed.SectionHolder;
import unnamed.TextHeaderData;
import unnamed.UiEnums;

public class TextHeaderDataView extends SectionHolder {

    private final TextView titleTextView;
    private final TextView centerTextView;
    private final TextView descriptionTextView;

    public TextHeaderDataView(final View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.text_header_title_text_view);
        centerTextView = itemView.findViewById(R.id.text_header_center_text_view);
        descriptionTextView = itemView.findViewById(R.id.text_header_description_text_view);
    }

    /**
     * The color scheme is applied even when the item is not a TextHeaderData, in which case the
     * texts stay as they were. The dataItem passed in must be non-null, because its color scheme
     * is read unconditionally.
     */
    @Override
    public void setDataItem(final DataItem dataItem) {
        super.setDataItem(dataItem);
        if (dataItem instanceof TextHeaderData) {
            TextHeaderData casted = (TextHeaderData) dataItem;
            titleTextView.setText(casted.getTitle());
            centerTextView.setText(casted.getSubtitle());
            descriptionTextView.setText(casted.getDescription());
        }
        applyColorScheme(itemView, dataItem.getColorScheme());
    }


    /**
     * A null scheme changes nothing, so the previous colors remain. Each case sets the title and
     * center text to one color and the background of the passed view to another. The description
     * text color is never set here, so it keeps the color from the layout. Colors are resolved
     * through the passed view's resources, not the holder's.
     */
    @Override
    public void applyColorScheme(final View view, final UiEnums.ThemeMode colorScheme) {
        if (colorScheme != null) {
            switch (colorScheme) {
                case LightAccent:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioLightAccent));
                    break;
                case LightHighlight:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioGrayText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioGrayText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioLightHighlight));
                    break;
                case Dark:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioDarkBG));
                    break;
                case DarkAccent:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioDarkAccent));
                    break;
                case DarkHighlight:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioDarkText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioDarkHighlight));
                    break;
                // Blue pairs light text with the tableHeaderBlue background, a different color
                // from the plain blue that other rows use.
                case Blue:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.tableHeaderBlue));
                    break;
                // Light and any other unlisted scheme fall here and get light text on the light
                // background.
                default:
                    titleTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    centerTextView.setTextColor(view.getResources().getColor(R.color.talnorioLightText));
                    view.setBackgroundColor(view.getResources().getColor(R.color.talnorioLightBG));
            }
        }
    }
}
