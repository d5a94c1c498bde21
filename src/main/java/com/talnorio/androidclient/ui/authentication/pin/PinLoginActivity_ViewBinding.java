/*
 * Finds the PIN keypad, business name, online order count and date views in the login screen's
 * root view and assigns them to the activity's fields. It also routes clicks on the logout button,
 * debounced, to logoutClicked. unbind clears the fields and removes that listener, and a second
 * call throws.
 */
package com.talnorio.androidclient.ui.authentication.pin;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PinLoginActivity_ViewBinding implements Unbinder {
  private PinLoginActivity target;

  private View viewLogout;

  /**
   * Every lookup is required: a missing id or a wrong view type throws here, at bind time, instead
   * of later as a null field.
   */
  public PinLoginActivity_ViewBinding(final PinLoginActivity target, View source) {
    this.target = target;

    View view;
    target.calcView = Utils.findRequiredViewAsType(source, R.id.pin_login_calc, "field 'calcView'", PinCalcView.class);
    target.businessName = Utils.findRequiredViewAsType(source, R.id.pin_login_business, "field 'businessName'", TextView.class);
    target.onlineOrdersCount = Utils.findRequiredViewAsType(source, R.id.pin_login_online_orders_count, "field 'onlineOrdersCount'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.pin_login_datetime, "field 'date'", TextView.class);
    // The logout button has no field on the activity, so it is kept only in viewLogout, for
    // removing its listener in unbind.
    view = Utils.findRequiredView(source, R.id.pin_login_logout_button, "method 'logoutClicked'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logoutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PinLoginActivity target = this.target;
    // target is nulled right after this check, which is how a repeated unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calcView = null;
    target.businessName = null;
    target.onlineOrdersCount = null;
    target.date = null;

    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
