/*
 * Binds CustomerHouseAccountFragment's annotated fields to views in its layout and routes clicks
 * on four views to its handler methods. It keeps those four views so unbind can detach their
 * listeners later. The constructor performs the lookups and wires the listeners. unbind reverses
 * this once, nulling the fragment's fields and the stored views, and throws if called again.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomerHouseAccountFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private CustomerHouseAccountFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View addAmountButtonView;

  private View viewHistoryLayoutView;

  private View cancelButtonView;

  private View addButtonView;

  public CustomerHouseAccountFragment_ViewBinding(final CustomerHouseAccountFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the described field or method if the ID is
    // missing from the inflated layout.
    target.textBalance = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_balance_text, "field 'textBalance'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_balance_amount, "field 'textAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.customer_houseaccount_add_amount_button, "field 'buttonAddAmount' and method 'tappedAddAmount'");
    // This view serves both as a field and as a click target, so it is found once, cast to the
    // field type and then given the listener.
    target.buttonAddAmount = Utils.castView(view, R.id.customer_houseaccount_add_amount_button, "field 'buttonAddAmount'", TextViewButton.class);
    addAmountButtonView = view;
    // The debouncing listener drops a click that follows another too closely, so a rapid double
    // tap reaches tappedAddAmount only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tappedAddAmount();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_houseaccount_view_transaction_layout, "field 'layoutViewHistory' and method 'viewTransactionHistory'");
    target.layoutViewHistory = Utils.castView(view, R.id.customer_houseaccount_view_transaction_layout, "field 'layoutViewHistory'", RelativeLayout.class);
    viewHistoryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewTransactionHistory();
      }
    });
    target.layoutAmount = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_add_amount_layout, "field 'layoutAmount'", TextInputLayout.class);
    target.layoutAdmin = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_add_amount_admin_layout, "field 'layoutAdmin'", TextInputLayout.class);
    target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_add_button_layout, "field 'layoutButtons'", LinearLayout.class);
    target.decimalEditText = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_add_amount_edit, "field 'decimalEditText'", CurrencyEditText.class);
    target.editTextAdmin = Utils.findRequiredViewAsType(source, R.id.customer_houseaccount_add_amount_admin_edit, "field 'editTextAdmin'", TextInputEditText.class);
    // The cancel and add buttons have no matching fields, so only their views are kept, for use in
    // unbind.
    view = Utils.findRequiredView(source, R.id.customer_houseaccount_cancel_button, "method 'tappedAddCancel'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tappedAddCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_houseaccount_add_button, "method 'addAmount'");
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAmount();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerHouseAccountFragment target = this.target;
    // A second unbind is rejected with an exception rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textBalance = null;
    target.textAmount = null;
    target.buttonAddAmount = null;
    target.layoutViewHistory = null;
    target.layoutAmount = null;
    target.layoutAdmin = null;
    target.layoutButtons = null;
    target.decimalEditText = null;
    target.editTextAdmin = null;

    // Listeners are removed so the views no longer hold references back to the fragment.
    addAmountButtonView.setOnClickListener(null);
    addAmountButtonView = null;
    viewHistoryLayoutView.setOnClickListener(null);
    viewHistoryLayoutView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
