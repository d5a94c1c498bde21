/*
 * Fills the five view fields of BaseSettingsFragment from an inflated view and clears them again
 * on unbind. Every lookup is optional, so a layout missing an id leaves that field null instead of
 * failing.
 */
package com.talnorio.androidclient.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TitleLayout;

import butterknife.internal.Utils;

public class BaseSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks this binding as already cleared.
     */
    private BaseSettingsFragment target;

    public BaseSettingsFragment_ViewBinding(BaseSettingsFragment target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null when the id is absent but throws if the view exists
        // with a different type.
        target.titleLayout = Utils.findOptionalViewAsType(source, R.id.base_settings_title_layout, "field 'titleLayout'", TitleLayout.class);
        target.actionButtonsLayout = Utils.findOptionalViewAsType(source, R.id.base_settings_action_buttons_layout, "field 'actionButtonsLayout'", LinearLayout.class);
        target.recyclerView = Utils.findOptionalViewAsType(source, R.id.base_settings_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.editButton = Utils.findOptionalViewAsType(source, R.id.base_settings_action_edit, "field 'editButton'", ImageView.class);
        target.addButton = Utils.findOptionalViewAsType(source, R.id.base_settings_action_add, "field 'addButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseSettingsFragment target = this.target;
        // A second unbind throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleLayout = null;
        target.actionButtonsLayout = null;
        target.recyclerView = null;
        target.editButton = null;
        target.addButton = null;
    }
}
