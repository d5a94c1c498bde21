/*
 * Connects StoreCreditCustomerSelectFragment's recyclerView field to the view with that id in the
 * inflated layout. The lookup fails if the view is missing or of another type. unbind clears the
 * field and the stored target, and a second call throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class StoreCreditCustomerSelectFragment_ViewBinding implements Unbinder {
  private StoreCreditCustomerSelectFragment target;

  public StoreCreditCustomerSelectFragment_ViewBinding(
      StoreCreditCustomerSelectFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.store_credit_customer_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreCreditCustomerSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
