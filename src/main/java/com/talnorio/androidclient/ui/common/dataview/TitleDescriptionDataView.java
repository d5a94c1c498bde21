/*
 * Binds a TitleDescriptionData item to a row that shows a title, an optional description, an
 * accessory image and a separator line. The constructor looks up the four child views once.
 * setDataItem fills the text and the accessory image from the item's data and style.
 * onDataItemChanged recolors every part from the item's color scheme and enabled flag. Both
 * methods work on the dataItem held by DataItemHolder, which setDataItem stores through its super
 * call.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class TitleDescriptionDataView extends DataItemHolder {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final ImageView accessoryImageView;
    private final View separatorView;

    /**
     * Looks the child views up by id only once, so later binds don't search the hierarchy again. A
     * layout that lacks any of these ids leaves that field null, and the first bind that touches
     * it fails.
     */
    public TitleDescriptionDataView(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.title_description_title_text_view);
        descriptionTextView = itemView.findViewById(R.id.title_description_description_text_view);
        accessoryImageView = itemView.findViewById(R.id.title_description_accessory_image_view);
        separatorView = itemView.findViewById(R.id.title_description_cell_separator);
    }

    /**
     * Stores the item through super before reading from it. Items of any other type are stored but
     * leave the row's text and image as they were.
     */
    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);

        if( dataItem instanceof TitleDescriptionData) {
            TitleDescriptionData titleDescriptionData = (TitleDescriptionData)dataItem;
            titleTextView.setText(titleDescriptionData.getTitle());
            descriptionTextView.setText(titleDescriptionData.getDescription());
            // Visibility is decided from the text actually set, so a null or empty description
            // hides the line with GONE. This removes its space instead of leaving a blank gap
            // under the title.
            descriptionTextView.setVisibility(descriptionTextView.getText().length() > 0
                    ? View.VISIBLE
                    : View.GONE);
            // None hides the accessory with INVISIBLE rather than GONE, so the view keeps its
            // layout space whether or not an image shows.
            accessoryImageView.setVisibility(titleDescriptionData.getStyle()
                    == UiEnums.ChevronStyle.None ? View.INVISIBLE : View.VISIBLE);

            // Only Chevron and Checkmark pick an image. For None nothing is set here because the
            // view is already hidden, and any other style keeps whatever image the view last had.
            switch (titleDescriptionData.getStyle())
            {
                case Chevron: {
                    accessoryImageView.setImageResource(R.drawable.chevron_large_grey);
                }
                break;

                case Checkmark: {
                    accessoryImageView.setImageResource(R.drawable.checkmark_blue);
                }
                break;
            }
        }
    }

    /**
     * Colors every part from dataItem, the item kept by the base class, so an item must have been
     * set first. Each scheme gives a background, title, description and separator color. The title
     * switches to talnorioGrayText when the item is disabled.
     */
    @Override
    public void onDataItemChanged() {
        // Resources come from the application instance rather than from the row's own context.
        Resources resources = talnorio.getInstance().getResources();

        // A scheme not listed here matches no case and leaves all colors as they were.
        switch (dataItem.getColorScheme())
        {
            case Light: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioLightBG));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioLightText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioLightPlaceholder));
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioLightAccent));
            }
            break;

            case LightAccent: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioLightAccent));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioLightText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioLightPlaceholder));
                // This scheme's background is talnorioLightAccent, the separator color used
                // elsewhere, so grey keeps the separator visible.
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioGrayText));
            }
            break;

            case LightHighlight: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioLightHighlight));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioLightText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioLightPlaceholder));
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioLightAccent));
            }
            break;

            case Dark: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioDarkBG));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioDarkText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioDarkPlaceholder));
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioDarkHighlight));
            }
            break;

            case DarkAccent: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioDarkAccent));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioDarkText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioDarkPlaceholder));
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioDarkHighlight));
            }
            break;

            case DarkHighlight: {
                itemView.setBackgroundColor(resources.getColor(R.color.talnorioDarkHighlight));
                titleTextView.setTextColor(dataItem.isEnabled()
                        ? resources.getColor(R.color.talnorioDarkText)
                        : resources.getColor(R.color.talnorioGrayText));
                descriptionTextView.setTextColor(resources.getColor(R.color.talnorioDarkPlaceholder));
                // This scheme's background is talnorioDarkHighlight, the separator color used by the
                // other dark schemes, so grey keeps it visible.
                separatorView.setBackgroundColor(resources.getColor(R.color.talnorioGrayText));
            }
            break;
        }
    }
}
