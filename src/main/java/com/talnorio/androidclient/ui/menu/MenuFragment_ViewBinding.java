/*
 * Fills the fragment's view fields from its inflated layout and clears them again on unbind.
 */
package com.talnorio.androidclient.ui.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class MenuFragment_ViewBinding implements Unbinder {

    private MenuFragment target;

    public MenuFragment_ViewBinding(MenuFragment target, View source) {
        this.target = target;

        // The recycler is required, so a missing id or wrong type throws; the divider is looked up
        // plainly and may be null.
        target.recycler = Utils.findRequiredViewAsType(source,
                R.id.main_menu_fragment_items_recyclerview, "field 'recycler'", RecyclerView.class);
        target.divider = source.findViewById(R.id.main_menu_fragment_items_divider);
    }

    @Override
    public void unbind() {
        MenuFragment target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recycler = null;
        target.divider = null;
    }
}
