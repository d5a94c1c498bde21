/*
 * Binds RejectOnlineOrderFragment's header, reason list and info edit to views under the given
 * root. It also wires the reject button, which has no field of its own, to rejectOnlineOrder
 * through a debouncing listener. unbind clears the fields, detaches that listener and may run only
 * once.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RejectOnlineOrderFragment_ViewBinding implements Unbinder {
  private RejectOnlineOrderFragment target;

  private View rejectButtonView;

  public RejectOnlineOrderFragment_ViewBinding(RejectOnlineOrderFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.reject_online_order_nav_header, "field 'navHeader'", NavHeader.class);
    target.rejectionReasonsRecyclerView = Utils.findRequiredViewAsType(source, R.id.reject_online_order_recycler_view, "field 'rejectionReasonsRecyclerView'", RecyclerView.class);
    target.additionalInfoEdit = Utils.findRequiredViewAsType(source, R.id.reject_online_order_additional_info_edit, "field 'additionalInfoEdit'", EditText.class);
    View view;
    // The button view is looked up only for its click handler and kept so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.reject_online_order_reject_button, "method 'rejectOnlineOrder'");
    rejectButtonView = view;
    // Debouncing suppresses rapid repeat taps, so a double tap does not start two refunds.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectOnlineOrder();
      }
    });
  }


  @Override
  public void unbind() {
    RejectOnlineOrderFragment target = this.target;
    // A second unbind throws here before reaching the cleared button view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.rejectionReasonsRecyclerView = null;
    target.additionalInfoEdit = null;

    rejectButtonView.setOnClickListener(null);
    rejectButtonView = null;
  }
}
