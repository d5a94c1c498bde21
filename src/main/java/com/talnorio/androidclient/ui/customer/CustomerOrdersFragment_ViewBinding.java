/*
 * Connects CustomerOrdersFragment's view fields and tap handlers to the views under a given root
 * by id, and undoes that in unbind. The constructor looks up each required view, casts it to its
 * field's type, and for the five tappable views sets a debouncing listener that calls the matching
 * fragment method, keeping those views so unbind can remove the listeners. unbind clears the
 * fragment's fields and every listener and may run only once.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomerOrdersFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null here means the bindings are already gone.
   */
  private CustomerOrdersFragment target;

  /**
   * Each stored view is kept only so unbind can remove the listener set on it.
   */
  private View openButtonView;

  private View closedButtonView;

  private View receiptBackView;

  private View printView;

  private View emailView;

  public CustomerOrdersFragment_ViewBinding(final CustomerOrdersFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the given field or method when the id is
    // missing from the root, so a layout lacking one of these views fails here rather than later.
    target.orderLayout = Utils.findRequiredViewAsType(source, R.id.customer_orders_orderlist_layout, "field 'orderLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.customer_orders_open_button, "field 'openButton' and method 'tappedOpen'");
    target.openButton = Utils.castView(view, R.id.customer_orders_open_button, "field 'openButton'", TextView.class);
    openButtonView = view;
    // DebouncingOnClickListener ignores taps that follow the first in quick succession, so a
    // double tap calls tappedOpen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedOpen();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_orders_close_button, "field 'closedButton' and method 'tappedClosed'");
    target.closedButton = Utils.castView(view, R.id.customer_orders_close_button, "field 'closedButton'", TextView.class);
    closedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedClosed();
      }
    });
    target.orderRecyclerView = Utils.findRequiredViewAsType(source, R.id.customer_orders_recyclerview, "field 'orderRecyclerView'", RecyclerView.class);
    target.receiptLayout = Utils.findRequiredViewAsType(source, R.id.customer_orders_receipt_layout, "field 'receiptLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.customer_orders_receipt_back, "field 'receiptBackButton' and method 'tappedOrderBack'");
    target.receiptBackButton = Utils.castView(view, R.id.customer_orders_receipt_back, "field 'receiptBackButton'", ImageView.class);
    receiptBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedOrderBack();
      }
    });
    target.receiptNum = Utils.findRequiredViewAsType(source, R.id.customer_orders_receipt_order_num, "field 'receiptNum'", TextView.class);
    target.receiptView = Utils.findRequiredViewAsType(source, R.id.customer_orders_receipt_view, "field 'receiptView'", LinearLayout.class);
    // The print and email views have no field; only their handlers and the views stored for
    // unbinding are wired.
    view = Utils.findRequiredView(source, R.id.customer_orders_receipt_print, "method 'tappedPrint'");
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedPrint();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_orders_receipt_email, "method 'tappedEmail'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedEmail();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerOrdersFragment target = this.target;
    // A second unbind throws, since the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderLayout = null;
    target.openButton = null;
    target.closedButton = null;
    target.orderRecyclerView = null;
    target.receiptLayout = null;
    target.receiptBackButton = null;
    target.receiptNum = null;
    target.receiptView = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // listener classes.
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    closedButtonView.setOnClickListener(null);
    closedButtonView = null;
    receiptBackView.setOnClickListener(null);
    receiptBackView = null;
    printView.setOnClickListener(null);
    printView = null;
    emailView.setOnClickListener(null);
    emailView = null;
  }
}
