/*
 * Sets the fragment's frame-layout field from the inflated view when the binding is built, and
 * clears it again on unbind.
 */
package com.talnorio.androidclient.ui.refunds;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class ClosedOrderSendEmailFragment_ViewBinding implements Unbinder {
  private ClosedOrderSendEmailFragment target;

  public ClosedOrderSendEmailFragment_ViewBinding(ClosedOrderSendEmailFragment target,
      View source) {
    this.target = target;

    // Throws if the layout lacks this view id or the view is not a FrameLayout.
    target.sendEmailFrameLayout = Utils.findRequiredViewAsType(source, R.id.send_email_fragment_layout, "field 'sendEmailFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ClosedOrderSendEmailFragment target = this.target;
    // Unbinding twice fails here because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendEmailFrameLayout = null;
  }
}
