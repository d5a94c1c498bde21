/*
 * Connects RegisterActivity's fields and click handlers to views under a given root. Each required
 * view is found by id and checked against its type, and a missing view fails with a message naming
 * the field or method. The scan button, logout layout and keypad button get debounced click
 * listeners that forward to the activity. unbind undoes this exactly once and throws on a second
 * call.
 */
package com.talnorio.androidclient.ui.register;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TitleLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks the bindings as already cleared.
   */
  private RegisterActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View scanButtonView;

  private View logoutLayoutView;

  private View keypadButtonView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.register_title_layout, "field 'titleLayout'", TitleLayout.class);
    target.userLabel = Utils.findRequiredViewAsType(source, R.id.register_logout_user_name, "field 'userLabel'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.register_search, "field 'searchView'", SearchView.class);
    target.searchCancelView = Utils.findRequiredViewAsType(source, R.id.search_close_btn, "field 'searchCancelView'", ImageView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_src_text, "field 'searchEditText'", AutoCompleteTextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_mag_icon, "field 'searchIcon'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.register_activity_tab_layout, "field 'tabLayout'", LinearLayout.class);
    // The scan button is both a field and a click target, so it is found once untyped and then
    // cast.
    view = Utils.findRequiredView(source, R.id.register_activity_scan_button, "field 'scanButton' and method 'onScanClicked'");
    target.scanButton = Utils.castView(view, R.id.register_activity_scan_button, "field 'scanButton'", ImageView.class);
    scanButtonView = view;
    // The debouncing listener lets rapid repeated taps produce a single onScanClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClicked();
      }
    });
    // The logout layout has no field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.register_logout_layout, "method 'onClickLogout'");
    logoutLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_keypad_button, "method 'onKeypadClicked'");
    keypadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onKeypadClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.userLabel = null;
    target.searchView = null;
    target.searchCancelView = null;
    target.searchEditText = null;
    target.searchIcon = null;
    target.tabLayout = null;
    target.scanButton = null;

    // Removing the listeners stops these views from holding the activity through their click
    // handlers.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
    logoutLayoutView.setOnClickListener(null);
    logoutLayoutView = null;
    keypadButtonView.setOnClickListener(null);
    keypadButtonView = null;
  }
}
