/*
 * Selector row for a ServiceCharge on the shared title-and-description layout, showing the
 * charge's name with an empty description.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;

public class SelectableServiceChargeViewHolder extends SelectableTitleDescriptionViewHolder {
    public static int getLayoutId() {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectableServiceChargeViewHolder(View itemView) {
        super(itemView);
        // The background is set once at construction to talnorioLightHighlight, and setItem never
        // changes it, so every charge bound to this view shares that color.
        itemView.setBackgroundColor(talnorio.getInstance().getResources().getColor(R.color.talnorioLightHighlight));
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof ServiceCharge) {
            ServiceCharge serviceCharge = (ServiceCharge)item;
            titleTextView.setText(serviceCharge.getName());
            descriptionTextView.setText("");
        }
    }
}
