/*
 * Binds RefundItemsCompleteFragment's list and its print and email buttons as required views, and
 * routes no-receipt clicks through a debounced listener to noReceiptClicked. The fragment sets the
 * print and email click listeners itself, so unbind removes only the no-receipt listener.
 */
package com.talnorio.androidclient.ui.refunds;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnorio.androidclient.R;

public class RefundItemsCompleteFragment_ViewBinding implements Unbinder {
  private RefundItemsCompleteFragment target;

  private View noReceiptButtonView;

  public RefundItemsCompleteFragment_ViewBinding(final RefundItemsCompleteFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.refund_items_complete_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.print = Utils.findRequiredViewAsType(source, R.id.refund_items_complete_print_button, "field 'print'", Button.class);
    target.mail = Utils.findRequiredViewAsType(source, R.id.refund_items_complete_email_button, "field 'mail'", Button.class);
    view = Utils.findRequiredView(source, R.id.refund_items_complete_no_receipt_button, "method 'noReceiptClicked'");
    noReceiptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.noReceiptClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RefundItemsCompleteFragment target = this.target;
    // Calling unbind twice throws; the first call nulls the target, the three view fields and the
    // stored button.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.print = null;
    target.mail = null;

    noReceiptButtonView.setOnClickListener(null);
    noReceiptButtonView = null;
  }
}
