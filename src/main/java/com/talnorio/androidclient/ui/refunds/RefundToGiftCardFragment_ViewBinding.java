/*
 * Connects RefundToGiftCardFragment's annotated fields and click handler to views in its layout.
 * The constructor looks up the four text views and the action button in source, and unbind
 * detaches them again. Clicks on the action button reach tappedAction through a debouncing
 * listener, which drops clicks that follow one another too quickly.
 */
package com.talnorio.androidclient.ui.refunds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RefundToGiftCardFragment_ViewBinding implements Unbinder {
  private RefundToGiftCardFragment target;

  private View actionButton;

  public RefundToGiftCardFragment_ViewBinding(final RefundToGiftCardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.textHeader = Utils.findRequiredViewAsType(source, R.id.refund_to_gift_header, "field 'textHeader'", TextView.class);
    target.textSwipeStatus = Utils.findRequiredViewAsType(source, R.id.refund_to_gift_swipe_status, "field 'textSwipeStatus'", TextView.class);
    target.textOR = Utils.findRequiredViewAsType(source, R.id.refund_to_gift_or, "field 'textOR'", TextView.class);
    target.editTextCardNumber = Utils.findRequiredViewAsType(source, R.id.refund_to_gift_edit_text, "field 'editTextCardNumber'", TextInputEditText.class);
    actionButton = Utils.findRequiredView(source, R.id.refund_to_gift_action_button, "method 'tappedAction'");
    actionButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.tappedAction();
      }
    });
  }

  @Override
  public void unbind() {
    RefundToGiftCardFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeader = null;
    target.textSwipeStatus = null;
    target.textOR = null;
    target.editTextCardNumber = null;

    // Removing the listener stops a late click from calling tappedAction on a fragment whose views
    // are already cleared.
    actionButton.setOnClickListener(null);
    actionButton = null;
  }
}
