/*
 * Binds the customer list screen's views to CustomersActivity fields and sends five taps to its
 * handler methods: search cancel, back, search, add and refresh. unbind undoes all of it. The
 * constructor looks up every view by resource id inside the given source view, so it needs a fully
 * inflated layout. Views that get a click listener are also kept in fields of their own, because
 * unbind must reach them again to remove those listeners. unbind works once: after it nulls
 * target, a second call throws.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomersActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeat call.
   */
  private CustomersActivity target;

  /**
   * Kept only so unbind can detach this view's listener; views bound only as fields need no such
   * copy.
   */
  private View searchCancelView;

  private View backView;

  private View searchButtonView;

  private View addButtonView;

  private View refreshButtonView;

  public CustomersActivity_ViewBinding(final CustomersActivity target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted description if the id is missing from the layout or the view has
    // another class, so a layout change shows up at bind time rather than as a later null.
    target.toolLayout = Utils.findRequiredViewAsType(source, R.id.customer_tool_layout, "field 'toolLayout'", LinearLayout.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.customer_search_layout, "field 'searchLayout'", RelativeLayout.class);
    // One view serves both a field and a click handler: it is looked up once, cast for the field,
    // then stored and given the listener.
    view = Utils.findRequiredView(source, R.id.customer_search_cancel, "field 'searchCancelButton' and method 'onClickSearchCancel'");
    target.searchCancelButton = Utils.castView(view, R.id.customer_search_cancel, "field 'searchCancelButton'", TextView.class);
    searchCancelView = view;
    // The debouncing listener drops a further tap that arrives before the main thread's next pass,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearchCancel();
      }
    });
    target.searchView = Utils.findRequiredViewAsType(source, R.id.customer_searchview, "field 'searchView'", SearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.customer_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.barcodeScannerButton = Utils.findRequiredViewAsType(source, R.id.customer_activity_scan_button, "field 'barcodeScannerButton'", AppCompatImageButton.class);
    // The back control is bound only for its click; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.customer_back_layout, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_activity_search_button, "method 'onClickSearch'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_activity_add_button, "method 'onClickAdd'");
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_activity_refresh_button, "method 'onClickRefresh'");
    refreshButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRefresh();
      }
    });
  }

  @Override
  public void unbind() {
    CustomersActivity target = this.target;
    // Throws rather than returning quietly, so a double unbind does not go unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled, so its code must not read these views after unbind.
    target.toolLayout = null;
    target.searchLayout = null;
    target.searchCancelButton = null;
    target.searchView = null;
    target.recyclerView = null;
    target.barcodeScannerButton = null;

    // Each anonymous listener holds the activity, so removing the listeners stops these views from
    // keeping it reachable.
    searchCancelView.setOnClickListener(null);
    searchCancelView = null;
    backView.setOnClickListener(null);
    backView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
  }
}
