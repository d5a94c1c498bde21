/*
 * Binds the activity's title layout and navigation recycler from the given root view, failing if
 * either id is missing or of the wrong type; unbind sets both fields back to null.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TitleLayout;

import butterknife.internal.Utils;

public class BackOfficeActivity_ViewBinding implements Unbinder {
	private BackOfficeActivity activity;

	public BackOfficeActivity_ViewBinding(BackOfficeActivity activity, View source) {
		this.activity = activity;

		activity.titleLayout = Utils.findRequiredViewAsType(source, R.id.back_office_title_layout, "field 'titleLayout'", TitleLayout.class);
		activity.recycler = Utils.findRequiredViewAsType(source, R.id.back_office_navigation_recycler, "field 'recycler'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		BackOfficeActivity activity = this.activity;
		// A second unbind throws, because the first one already cleared the activity reference.
		if (activity == null) throw new IllegalStateException("Bindings already cleared.");
		this.activity = null;

		activity.titleLayout = null;
		activity.recycler = null;
	}
}
