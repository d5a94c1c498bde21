/*
 * Binds the fragment's nav header and role list from the given root view, failing if either id is
 * missing or of the wrong type; unbind sets both fields back to null.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class ChangeUserRoleFragment_ViewBinding implements Unbinder {
	private ChangeUserRoleFragment target;

	public ChangeUserRoleFragment_ViewBinding(ChangeUserRoleFragment target, View source) {
		this.target = target;

		target.navHeader = Utils.findRequiredViewAsType(source, R.id.change_user_role_nav_header, "field 'navHeader'", NavHeader.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.change_user_role_recycler_view, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		ChangeUserRoleFragment target = this.target;
		// Calling unbind twice throws, because the first call already cleared the target
		// reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.navHeader = null;
		target.recyclerView = null;
	}
}
