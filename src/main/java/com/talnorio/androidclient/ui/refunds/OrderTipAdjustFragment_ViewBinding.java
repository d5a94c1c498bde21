/*
 * Binds OrderTipAdjustFragment's instructions text, payment list and submit button from the
 * inflated view, failing fast if a required view is missing, and routes submit clicks to
 * submitClicked. unbind reverses this by clearing the fragment's view fields and the click
 * listener.
 */
package com.talnorio.androidclient.ui.refunds;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnorio.androidclient.R;

public class OrderTipAdjustFragment_ViewBinding implements Unbinder {
  private OrderTipAdjustFragment target;

  private View submitButtonView;

  public OrderTipAdjustFragment_ViewBinding(final OrderTipAdjustFragment target, View source) {
    this.target = target;

    View view;
    target.instructionsText = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_instructions, "field 'instructionsText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.order_tip_adjust_submit_button, "field 'submitButton' and method 'submitClicked'");
    target.submitButton = Utils.castView(view, R.id.order_tip_adjust_submit_button, "field 'submitButton'", TextView.class);
    submitButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
    // submitClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OrderTipAdjustFragment target = this.target;
    // A second unbind throws instead of passing silently, because the target and button reference
    // were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructionsText = null;
    target.recyclerView = null;
    target.submitButton = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
