/*
 * A section header holder that adds no behavior to SectionHolder beyond passing its item view up.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;

import unnamed.SectionHolder;

public class OrderItemHeaderDataView extends SectionHolder {
    public OrderItemHeaderDataView(View itemView) {
        super(itemView);
    }
}
