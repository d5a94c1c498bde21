/*
 * A list row holder that shows a SwitchData's title and checked state in a switch. It writes user
 * toggles back to the item and reports them to the holder's listener. setDataItem binds the state
 * with the change listener detached. onCheckedChanged updates the item and calls onItemChanged.
 * onDataItemChanged colors the background, title and separator from the item's ThemeMode.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.SwitchData;

public class SwitchDataView extends DataItemHolder implements CompoundButton.OnCheckedChangeListener {

    private TextView titleTextView;
    private SwitchCompat switchView;
    private final View separatorView;

    public SwitchDataView(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.switch_data_view_title_text_view);
        switchView = itemView.findViewById(R.id.switch_data_view_switch);
        separatorView = itemView.findViewById(R.id.switch_data_view_cell_separator);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        if (dataItem instanceof SwitchData) {
            SwitchData casted = (SwitchData) dataItem;
            titleTextView.setText(casted.getTitle());
            // The listener is detached before setChecked, so binding a recycled row does not fire
            // onCheckedChanged. Without this, binding would write the state back to the item and
            // report a change the user never made. The listener is then reattached.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(casted.isChecked());
            switchView.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Exposes the switch so callers can adjust it directly.
     */
    public SwitchCompat getSwitchView() {
        return switchView;
    }

    /**
     * The listener is attached only in the SwitchData branch of setDataItem, which the cast
     * depends on. If no holder listener is set, the switch still moves on screen but the item
     * keeps its old value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (getListener() != null) {
            ((SwitchData) dataItem).setChecked(isChecked);
            getListener().onItemChanged(this);
        }
    }

    /**
     * Every case sets all three colors together. Blue and any other scheme without a case leave
     * the colors from the previous binding.
     */
    @Override
    public void onDataItemChanged() {
        Resources r = talnorio.getInstance().getResources();
        switch (dataItem.getColorScheme()) {
            case Light:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightBG));
                titleTextView.setTextColor(r.getColor(R.color.talnorioLightText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioLightAccent));
                break;
            case LightAccent:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightAccent));
                titleTextView.setTextColor(r.getColor(R.color.talnorioLightText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioGrayText));
                break;
            case LightHighlight:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightHighlight));
                titleTextView.setTextColor(r.getColor(R.color.talnorioLightText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioLightAccent));
                break;
            case Dark:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkBG));
                titleTextView.setTextColor(r.getColor(R.color.talnorioDarkText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioDarkHighlight));
                break;
            case DarkAccent:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkAccent));
                titleTextView.setTextColor(r.getColor(R.color.talnorioDarkText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioDarkHighlight));
                break;
            case DarkHighlight:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkHighlight));
                titleTextView.setTextColor(r.getColor(R.color.talnorioDarkText));
                separatorView.setBackgroundColor(r.getColor(R.color.talnorioGrayText));
                break;
        }
    }
}
