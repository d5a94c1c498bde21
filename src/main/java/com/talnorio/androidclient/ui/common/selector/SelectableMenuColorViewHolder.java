/*
 * Selector row for a MenuColor with its own layout. It shows a swatch view painted with the
 * color's int value, the color's name as the title, and a checkmark that appears only while the
 * row is selected. The checkmark image is set once in the constructor, and setSelected only
 * toggles its visibility.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.MenuColor;
import unnamed.SelectableHolder;

public class SelectableMenuColorViewHolder extends SelectableHolder {
    protected final View colorView;
    protected final TextView titleView;
    protected final ImageView accessoryImageView;

    public SelectableMenuColorViewHolder(View itemView) {
        super(itemView);

        colorView = itemView.findViewById(R.id.menu_color_selectable_color_view);
        titleView = itemView.findViewById(R.id.menu_color_selectable_title_view);
        accessoryImageView = itemView.findViewById(R.id.menu_color_selecable_accessory_image_view);

        accessoryImageView.setImageResource(R.drawable.checkmark_blue);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof MenuColor) {
            MenuColor menuColor = (MenuColor)item;
            titleView.setText(MenuColor.Companion.getColorName(menuColor));
            colorView.setBackgroundColor(menuColor.getColorInt());
        }
    }

    @Override
    public void setSelected(boolean value) {
        super.setSelected(value);

        // INVISIBLE keeps the checkmark's space, so the title does not shift when the selection
        // changes.
        accessoryImageView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    public static int getLayoutId() {
        return R.layout.menu_color_selectable;
    }
}
