/*
 * Binds BatchEditBaseFragment's two view fields to views found by id in source, and clears them on
 * unbind so the fragment holds no views after its view is gone. Each required lookup fails at bind
 * time if its id is missing or the view has the wrong type.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.Utils;

public class BatchEditBaseFragment_ViewBinding implements Unbinder {
  private BatchEditBaseFragment target;

  public BatchEditBaseFragment_ViewBinding(BatchEditBaseFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.batch_edit_nav_header, "field 'navHeader'", NavHeader.class);
    target.selectAllButton = Utils.findRequiredViewAsType(source, R.id.batch_edit_select_all, "field 'selectAllButton'", TextViewButton.class);
  }

  @Override
  public void unbind() {
    BatchEditBaseFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.selectAllButton = null;
  }
}
