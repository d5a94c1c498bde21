/*
 * Displays a note row in a list: the holder finds its text view once, and each bound item that is
 * a NoteDataItem puts its title there.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.NoteDataItem;

/**
 * Row holder that shows a note: one line of text.
 */
public class NoteDataView extends DataItemHolder {
    private final TextView noteTextView;

    public NoteDataView(View itemView) {
        super(itemView);
        noteTextView = itemView.findViewById(R.id.note_data_view_text_view);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        // Any other kind of item leaves the text view as it was, so it keeps whatever text it
        // showed before.
        if (dataItem instanceof NoteDataItem) {
            noteTextView.setText(((NoteDataItem) dataItem).getTitle());
        }
    }
}
