/*
 * Fills one printer-setting row from a PrinterSettingItem. The constructor looks up the title,
 * categories and description text views and the accessory image once. Each call to setDataItem
 * then copies the item's texts into them, picks the description colour, and shows, hides or swaps
 * the accessory icon.
 */
package com.talnorio.androidclient.ui.settings.printers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.PrinterSettingItem;
import unnamed.UiEnums;

public class PrinterSettingDataView extends DataItemHolder{

    private final TextView titleTextView, categoriesTextView, descriptionTextView;

    private final ImageView accessoryImageView;

    public PrinterSettingDataView(View v){
        super(v);
        this.titleTextView = v.findViewById(R.id.printer_setting_title_text_view);
        this.categoriesTextView = v.findViewById(R.id.printer_setting_categories_text_view);
        this.descriptionTextView = v.findViewById(R.id.printer_setting_description_text_view);
        this.accessoryImageView = v.findViewById(R.id.printer_setting_accessory_image_view);
    }

    @Override
    public void setDataItem(DataItem item){
        super.setDataItem(item);

        // Items of any other type only reach the superclass, so these views keep whatever they
        // last showed.
        if(item instanceof PrinterSettingItem){
            PrinterSettingItem printerItem = (PrinterSettingItem) item;

            titleTextView.setText(printerItem.getTitle());
            categoriesTextView.setText(printerItem.getSubtitle());
            descriptionTextView.setText(printerItem.getDescription());
            // The description is green only when it is exactly equal to the localized available
            // text. Any other text, including one that differs only in case or spacing, is gray.
            int color = printerItem.getDescription().equals(talnorio.getInstance().getString(R.string.PrinterAvailableText)) ? R.color.talnorioGreen : R.color.talnorioGrayText;
            descriptionTextView.setTextColor(talnorio.getInstance().getResources().getColor(color));

            // INVISIBLE, rather than GONE, keeps the icon's space so the row layout does not
            // shift.
            accessoryImageView.setVisibility(printerItem.getIcon() == UiEnums.ChevronStyle.None ? View.INVISIBLE : View.VISIBLE);

            // Only Chevron and Checkmark set an image. For None the previous image stays in place,
            // hidden by the visibility set above.
            switch(printerItem.getIcon()){

                case Chevron:
                    accessoryImageView.setImageResource(R.drawable.chevron_large_grey);
                    break;
                case Checkmark:
                    accessoryImageView.setImageResource(R.drawable.checkmark_blue);
                    break;
                default:
                    break;

            }

        }

    }

}
