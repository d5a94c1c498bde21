/*
 * Connects EditProductModifiersFragment's header and recycler view fields to the views in an
 * inflated layout, failing at once when either id is missing or has another type. unbind clears
 * both fields again.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class EditProductModifiersFragment_ViewBinding implements Unbinder {
  private EditProductModifiersFragment target;

  public EditProductModifiersFragment_ViewBinding(EditProductModifiersFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.base_hr_fragment_header, "field 'navHeader'", NavHeader.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.base_hr_fragment_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditProductModifiersFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.recyclerView = null;
  }
}
