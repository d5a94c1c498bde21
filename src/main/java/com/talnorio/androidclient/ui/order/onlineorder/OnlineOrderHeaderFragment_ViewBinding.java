/*
 * Binds the eight labelled fields of OnlineOrderHeaderFragment to views under the given root. No
 * click handlers are bound here, since the fragment sets its customer tap listener in code. unbind
 * clears every field and may run only once.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.EditTextWithLabel;

import butterknife.internal.Utils;

public class OnlineOrderHeaderFragment_ViewBinding implements Unbinder {
  private OnlineOrderHeaderFragment target;

  public OnlineOrderHeaderFragment_ViewBinding(OnlineOrderHeaderFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the layout or is not an EditTextWithLabel,
    // naming the field in the message.
    target.customerEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_customer, "field 'customerEdit'", EditTextWithLabel.class);
    target.contactNumberEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_contact_number, "field 'contactNumberEdit'", EditTextWithLabel.class);
    target.orderTypeEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_order_type, "field 'orderTypeEdit'", EditTextWithLabel.class);
    target.paidEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_paid, "field 'paidEdit'", EditTextWithLabel.class);
    target.timePlacedEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_time_placed, "field 'timePlacedEdit'", EditTextWithLabel.class);
    target.etaEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_eta, "field 'etaEdit'", EditTextWithLabel.class);
    target.rejectedReasonEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_rejected_reason, "field 'rejectedReasonEdit'", EditTextWithLabel.class);
    target.additionalInfoEdit = Utils.findRequiredViewAsType(source, R.id.online_order_header_additional_info, "field 'additionalInfoEdit'", EditTextWithLabel.class);
  }

  @Override
  public void unbind() {
    OnlineOrderHeaderFragment target = this.target;
    // Clearing target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customerEdit = null;
    target.contactNumberEdit = null;
    target.orderTypeEdit = null;
    target.paidEdit = null;
    target.timePlacedEdit = null;
    target.etaEdit = null;
    target.rejectedReasonEdit = null;
    target.additionalInfoEdit = null;
  }
}
