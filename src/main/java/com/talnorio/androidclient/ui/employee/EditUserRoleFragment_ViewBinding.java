/*
 * Binds the views of the edit-user-role layout to the fields of an EditUserRoleFragment and later
 * clears them. The constructor finds each view by id, checks its type, and assigns it to the
 * fragment. No listeners are attached, so the fragment sets up all view behaviour itself.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.Utils;

public class EditUserRoleFragment_ViewBinding implements Unbinder {
  private EditUserRoleFragment target;

  /**
   * Every id must be present in source with the expected type, or the Utils lookup throws and no
   * later field is assigned.
   */
  public EditUserRoleFragment_ViewBinding(EditUserRoleFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.edit_user_role_header, "field 'header'", NavHeader.class);
    target.servicesLayout = Utils.findRequiredViewAsType(source, R.id.edit_user_role_services_layout, "field 'servicesLayout'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.edit_user_role_tab, "field 'tabLayout'", TabLayout.class);
    target.hourlyRateEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_role_hourly_rate_edit, "field 'hourlyRateEdit'", CurrencyEditText.class);
    target.overTimeRateEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_role_overtime_rate_edit, "field 'overTimeRateEdit'", CurrencyEditText.class);
    target.doubleTimeRateEdit = Utils.findRequiredViewAsType(source, R.id.edit_user_role_doubletime_rate_edit, "field 'doubleTimeRateEdit'", CurrencyEditText.class);
    target.permissionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.edit_user_role_permissions_recycler_view, "field 'permissionsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditUserRoleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fragment's fields are nulled. Listeners the fragment set on these views in
    // onViewCreated stay on the views.
    target.header = null;
    target.servicesLayout = null;
    target.tabLayout = null;
    target.hourlyRateEdit = null;
    target.overTimeRateEdit = null;
    target.doubleTimeRateEdit = null;
    target.permissionsRecyclerView = null;
  }
}
