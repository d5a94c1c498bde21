/*
 * Looks up EditUserRoleServicesFragment's header and recycler view by id in the source view and
 * assigns them to its fields. Unbind clears both fields once.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class EditUserRoleServicesFragment_ViewBinding extends Object implements Unbinder {

    private EditUserRoleServicesFragment target;

    public EditUserRoleServicesFragment_ViewBinding(final EditUserRoleServicesFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view is of the wrong type, naming the
        // field in the message.
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_user_role_services_fragment_header, "field 'navHeader'", NavHeader.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.edit_user_role_services_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        EditUserRoleServicesFragment target1 = target;

        if (target1 == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target makes a second unbind throw IllegalStateException.
        target = null;

        target1.navHeader = null;
        target1.recyclerView = null;
    }

}
