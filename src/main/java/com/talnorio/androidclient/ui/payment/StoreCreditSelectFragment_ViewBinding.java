/*
 * Connects StoreCreditSelectFragment's four view fields to views in the inflated layout by id, and
 * makes the redeem button call balanceTapped through a debounced click listener. Each lookup fails
 * if the view is missing or has the wrong type. unbind nulls every field and removes the click
 * listener, and calling it a second time throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoreCreditSelectFragment_ViewBinding implements Unbinder {
  private StoreCreditSelectFragment target;

  /**
   * Keeps its own reference to the redeem button so unbind can still detach the listener after the
   * target's fields are cleared.
   */
  private View redeemButtonView;

  public StoreCreditSelectFragment_ViewBinding(
      final StoreCreditSelectFragment target, View source) {
    this.target = target;

    target.textAccountBalance = Utils.findRequiredViewAsType(source, R.id.store_credit_select_house_account_balance, "field 'textAccountBalance'", TextView.class);
    View view;
    // One lookup serves both the buttonRedeemBalance field and the balanceTapped click, so the
    // error text names both.
    view = Utils.findRequiredView(source, R.id.store_credit_select_house_account_redeem_button, "field 'buttonRedeemBalance' and method 'balanceTapped'");
    target.buttonRedeemBalance = Utils.castView(view, R.id.store_credit_select_house_account_redeem_button, "field 'buttonRedeemBalance'", TextViewButton.class);
    redeemButtonView = view;
    // The debouncing listener drops quick repeat taps, which would otherwise call balanceTapped,
    // and so onStoreCreditApplied, more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.balanceTapped();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.store_credit_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.layoutHouseAccountBalance = Utils.findRequiredViewAsType(source, R.id.store_credit_select_house_account_layout, "field 'layoutHouseAccountBalance'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StoreCreditSelectFragment target = this.target;
    // The target is nulled first, so a repeated unbind throws here and leaves the fragment alone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textAccountBalance = null;
    target.buttonRedeemBalance = null;
    target.recyclerView = null;
    target.layoutHouseAccountBalance = null;

    // Detaching the listener stops later taps from calling balanceTapped on a fragment whose
    // fields are now null.
    redeemButtonView.setOnClickListener(null);
    redeemButtonView = null;
  }
}
