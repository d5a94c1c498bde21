/*
 * Connects EditUserRoleServicesDataView's annotated fields to views found by id in the source view
 * and routes button clicks to tappedAddRemove. The constructor fills the fields and installs the
 * listener. Unbind clears them once, and a second unbind throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditUserRoleServicesDataView_ViewBinding implements Unbinder {

        private EditUserRoleServicesDataView target;
        private View buttonView;

        public EditUserRoleServicesDataView_ViewBinding(final EditUserRoleServicesDataView target, View source){
            this.target = target;

            // findRequiredViewAsType fails if the id is missing or the view has another type; the
            // quoted text names the field in that error.
            target.serviceName = Utils.findRequiredViewAsType(source, R.id.edit_user_role_services_data_view_name, "field 'serviceName'", TextView.class);
            target.textInherited = Utils.findRequiredViewAsType(source, R.id.edit_user_role_services_data_view_inherited, "field 'textInherited'", TextView.class);
            View view = Utils.findRequiredView(source, R.id.edit_user_role_services_data_view_button, "field 'buttonAddRemove' and method 'tappedAddRemove'");
            target.buttonAddRemove = Utils.castView(view, R.id.edit_user_role_services_data_view_button, "field 'buttonAddRemove'", ImageViewButton.class);
            // Kept so that unbind can still remove the click listener after target has been
            // cleared.
            buttonView = view;

            // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
            // double tap calls tappedAddRemove once.
            view.setOnClickListener(new DebouncingOnClickListener(){
                @Override
                public void doClick(View view) {
                    target.tappedAddRemove();
                }

            });

        }

        @Override
        public void unbind() {
            EditUserRoleServicesDataView target1 = target;

            if (target1 == null)
                throw new IllegalStateException("Bindings already cleared.");

            // Nulling target before clearing the fields makes any later unbind hit the exception
            // above.
            target = null;

            target1.serviceName = null;
            target1.textInherited = null;
            target1.buttonAddRemove = null;

            buttonView.setOnClickListener(null);
            buttonView = null;
        }

    }
