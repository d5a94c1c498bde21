/*
 * Selector row for a PrinterInfo on the shared title-and-description layout, titled with the
 * printer name and with no description.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;

import unnamed.PrinterInfo;

public class SelectablePrinterViewHolder extends SelectableTitleDescriptionViewHolder {
    /**
     * Returns the parent's layout id, matching the view ids the parent constructor expects.
     */
    public static int getLayoutId()
    {
        return SelectableTitleDescriptionViewHolder.getLayoutId();
    }

    public SelectablePrinterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof PrinterInfo) {
            PrinterInfo printerInfo = (PrinterInfo)item;
            titleTextView.setText(printerInfo.getPrinterName());
            descriptionTextView.setText("");
        }
    }
}
