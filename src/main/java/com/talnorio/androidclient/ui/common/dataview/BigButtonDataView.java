/*
 * A list row holder that shows a BigButtonItem's title on its button.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.BigButtonItem;
import unnamed.DataItem;
import unnamed.DataItemHolder;

public class BigButtonDataView extends DataItemHolder {

    private final TextView button;

    public BigButtonDataView(final View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.big_button_data_view_button);
    }

    /**
     * Other item types still go to the superclass but leave the button's text as it was.
     */
    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        if (dataItem instanceof BigButtonItem) {
            BigButtonItem casted = (BigButtonItem) dataItem;
            button.setText(casted.getTitle());
        }
    }
}
