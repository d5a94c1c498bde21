package com.talnorio.androidclient.ui.stickyheaders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out the sectioned lists top to bottom, section headers in line with their rows.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager does not use the context.
        super((Context) null);
    }

    /** The topmost visible row, or null when the list shows none. */
    public View getTopView() {
        int position = findFirstVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? null : findViewByPosition(position);
    }

    /** The adapter position of a row view. */
    public int getViewPosition(View view) {
        return getPosition(view);
    }
}
