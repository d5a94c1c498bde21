/*
 * Binds the activity's two frame layouts from its content view and clears them on unbind.
 */
package com.talnorio.androidclient.ui.settings;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // Required lookups throw when the id is missing, so a layout without either frame fails at
        // bind time.
        target.sectionLayout = Utils.findRequiredViewAsType(source, R.id.settings_sections_layout, "field 'sectionLayout'", FrameLayout.class);
        target.fragmentLayout = Utils.findRequiredViewAsType(source, R.id.settings_fragments_layout, "field 'fragmentLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.sectionLayout = null;
        target.fragmentLayout = null;
    }
}
