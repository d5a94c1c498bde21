/*
 * Looks up the header and the roles RecyclerView by id in the inflated layout and assigns them to
 * the fragment's fields. unbind() nulls both fields and the stored target, and a second call
 * throws.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class SelectUserRolesFragment_ViewBinding implements Unbinder {
    private SelectUserRolesFragment target;

    public SelectUserRolesFragment_ViewBinding(SelectUserRolesFragment target, View source) {
        this.target = target;
        target.header = Utils.findRequiredViewAsType(source, R.id.select_user_roles_header, "field 'header'", NavHeader.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.select_user_roles_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SelectUserRolesFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before the fields is what makes a repeated unbind() fail fast.
        this.target = null;
        target.header = null;
        target.recyclerView = null;
    }
}
