/*
 * Binds HomeActivity's annotated fields to views in the inflated layout and forwards clicks on
 * four views to its handler methods. The constructor looks each view up by id, casting it where
 * the field expects a specific type, and keeps the clickable views so that unbind can detach their
 * listeners. unbind nulls every bound field and listener, and it can run only once for each
 * binding.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind runs; a null target marks the binding as already cleared.
     */
    private HomeActivity target;

    /**
     * Kept only so that unbind can remove the click listeners set in the constructor.
     */
    private View userRoleView;
    private View networkStatusView;
    private View logoutView;
    private View privacyPolicyView;

    public HomeActivity_ViewBinding(final HomeActivity target, View source) {
        this.target = target;

        // A required lookup fails with the quoted field or method description if the layout lacks
        // the id or the view has the wrong type.
        target.storeNameView = Utils.findRequiredViewAsType(source, R.id.home_store_name, "field 'storeNameView'", TextView.class);
        target.employeeNameView = Utils.findRequiredViewAsType(source, R.id.home_employee_name, "field 'employeeNameView'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.home_user_role, "field 'userRoleButton' and method 'userRoleClicked'");
        target.userRoleButton = Utils.castView(view, R.id.home_user_role, "field 'userRoleButton'", TextViewButton.class);
        this.userRoleView = view;
        // Debouncing listeners ignore rapid repeat taps, so a quick double tap calls the handler
        // once.
        this.userRoleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
                public void doClick(View v) {
                target.userRoleClicked();
            }
        });

        target.onlineOrdersCount = Utils.findRequiredViewAsType(source, R.id.home_online_orders_count, "field 'onlineOrdersCount'", TextView.class);

        target.recycler = Utils.findRequiredViewAsType(source, R.id.home_recycler, "field 'recycler'", RecyclerView.class);
        View networkStatus = Utils.findRequiredView(source, R.id.network_status_button, "field 'networkStatusButton' and method 'networkStatusClicked'");
        target.networkStatusButton = Utils.castView(networkStatus, R.id.network_status_button, "field 'networkStatusButton'", ImageView.class);
        this.networkStatusView = networkStatus;
        networkStatus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.networkStatusClicked();
            }
        });
        // The logout and privacy views have no field in the activity; they are looked up only to
        // attach listeners.
        this.logoutView = Utils.findRequiredView(source, R.id.home_logout, "method 'logoutClicked'");
        this.logoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logoutClicked();
            }
        });
        this.privacyPolicyView = Utils.findRequiredView(source, R.id.home_privacy_policy, "method 'privacyPolicyClicked'");
        this.privacyPolicyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.privacyPolicyClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final HomeActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target is cleared first, so the binding counts as unbound even if a later step
        // fails.
        this.target = null;

        target.storeNameView = null;
        target.employeeNameView = null;
        target.userRoleButton = null;
        target.onlineOrdersCount = null;
        target.recycler = null;
        target.networkStatusButton = null;
        // Each listener is removed before its view is dropped, so the views no longer hold a
        // reference back to the activity.
        this.userRoleView.setOnClickListener(null);
        this.userRoleView = null;

        this.networkStatusView.setOnClickListener(null);
        this.networkStatusView = null;

        this.logoutView.setOnClickListener(null);
        this.logoutView = null;

        this.privacyPolicyView.setOnClickListener(null);
        this.privacyPolicyView = null;
    }
}
