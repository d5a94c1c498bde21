/*
 * Binds SplitOrderFragment's view fields by id and wires two click handlers: the search cancel
 * view calls cancelSearch, and the new-order button calls showMergeOrderFragment. It keeps its own
 * references to both clickable views so that unbind can detach their listeners after nulling the
 * fragment's fields.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplitOrderFragment_ViewBinding implements Unbinder {
  private SplitOrderFragment target;

  /**
   * Held only so unbind can remove the listener; the fragment's searchCancelButton field is nulled
   * separately.
   */
  private View searchCancelView;

  private View newOrderButtonView;

  public SplitOrderFragment_ViewBinding(final SplitOrderFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.batch_edit_nav_header, "field 'navHeader'", NavHeader.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.split_order_subtitle, "field 'subTitle'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.split_order_search_view, "field 'searchView'", SearchView.class);
    View view;
    // One lookup serves both the field and the click method; castView then checks the view's type
    // for the field.
    view = Utils.findRequiredView(source, R.id.split_order_search_cancel, "field 'searchCancelButton' and method 'cancelSearch'");
    target.searchCancelButton = Utils.castView(view, R.id.split_order_search_cancel, "field 'searchCancelButton'", TextViewButton.class);
    searchCancelView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // runs cancelSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    target.ordersListRecyclerView = Utils.findRequiredViewAsType(source, R.id.split_order_recycler_view, "field 'ordersListRecyclerView'", RecyclerView.class);
    target.noOrderLayout = Utils.findRequiredViewAsType(source, R.id.split_order_no_order_layout, "field 'noOrderLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.split_order_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The new-order button has no field and is bound only for its click method.
    view = Utils.findRequiredView(source, R.id.split_order_new_order_button, "method 'showMergeOrderFragment'");
    newOrderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMergeOrderFragment();
      }
    });
  }

  @Override
  public void unbind() {
    SplitOrderFragment target = this.target;
    // Throws on a second unbind before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.subTitle = null;
    target.searchView = null;
    target.searchCancelButton = null;
    target.ordersListRecyclerView = null;
    target.noOrderLayout = null;
    target.swipeRefreshLayout = null;

    // Clearing the listeners drops the views' references, through the inner classes, to the
    // fragment.
    searchCancelView.setOnClickListener(null);
    searchCancelView = null;
    newOrderButtonView.setOnClickListener(null);
    newOrderButtonView = null;
  }
}
