/*
 * Binds the fragment's roles RecyclerView from an inflated view tree and later clears it. The
 * constructor fills the field and unbind() nulls it, so each binding can be unbound only once.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class RolesListFragment_ViewBinding implements Unbinder {
    private RolesListFragment fragment;

    public RolesListFragment_ViewBinding(RolesListFragment fragment, View source) {
        this.fragment = fragment;
        // The lookup fails at binding time if the layout has no view with this id or it is not a
        // RecyclerView.
        fragment.rolesRecyclerView = Utils.findRequiredViewAsType(source, R.id.roles_recycler_view, "field 'rolesRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RolesListFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The stored fragment is cleared first, so a second unbind() throws the exception above
        // instead of touching the fragment again.
        this.fragment = null;
        fragment.rolesRecyclerView = null;
    }
}
