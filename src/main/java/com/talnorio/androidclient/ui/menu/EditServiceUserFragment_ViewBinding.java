/*
 * Binds EditServiceUserFragment's header and list views, and clears them in unbind, which may run
 * only once. This binding adds no click handlers, because row taps go through the adapter's
 * listener.
 */
package com.talnorio.androidclient.ui.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class EditServiceUserFragment_ViewBinding implements Unbinder {
  private EditServiceUserFragment target;

  public EditServiceUserFragment_ViewBinding(EditServiceUserFragment target, View source) {
    this.target = target;

    // Both views are required, so a layout missing either one throws at bind time.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.select_service_user_nav_header, "field 'navHeader'", NavHeader.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.select_service_user_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditServiceUserFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.recyclerView = null;
  }
}
