/*
 * Links each @BindView field of PaymentTransactionDialog to its view in the inflated layout, then
 * clears those links. The constructor looks up every id under the source view and checks its type.
 * unbind sets the fields back to null and accepts only one call.
 */
package com.talnorio.androidclient.ui.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

/**
 * One instance serves one binding of one dialog view; unbind ends it.
 */
public class PaymentTransactionDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private PaymentTransactionDialog target;

  @UiThread
  public PaymentTransactionDialog_ViewBinding(PaymentTransactionDialog target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is missing under source or the
    // view has a different type, so layout and fields must stay in step.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.payment_transaction_nav_header, "field 'navHeader'", NavHeader.class);
    target.receiptView = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_body, "field 'receiptView'", LinearLayout.class);
    target.receiptHeader = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_header, "field 'receiptHeader'", ConstraintLayout.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_store_name, "field 'storeName'", TextView.class);
    target.receiptNumber = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_number, "field 'receiptNumber'", TextView.class);
    target.serverName = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_server, "field 'serverName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_customer, "field 'customerName'", TextView.class);
    target.addressLine1 = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_store_address_1, "field 'addressLine1'", TextView.class);
    target.addressLine2 = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_store_address_2, "field 'addressLine2'", TextView.class);
    target.openedDate = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_opened, "field 'openedDate'", TextView.class);
    target.closedDate = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_closed, "field 'closedDate'", TextView.class);
    target.receiptType = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_type, "field 'receiptType'", TextView.class);
    target.receiptGuests = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_guests, "field 'receiptGuests'", TextView.class);
    target.receiptAmount = Utils.findRequiredViewAsType(source, R.id.payment_transaction_receipt_amount, "field 'receiptAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentTransactionDialog target = this.target;
    // A second unbind throws instead of clearing fields that might belong to a newer binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a partial clear counts as
    // unbound.
    this.target = null;

    // Nulling the fields lets the dialog drop its old views once its view is destroyed.
    target.navHeader = null;
    target.receiptView = null;
    target.receiptHeader = null;
    target.storeName = null;
    target.receiptNumber = null;
    target.serverName = null;
    target.customerName = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.openedDate = null;
    target.closedDate = null;
    target.receiptType = null;
    target.receiptGuests = null;
    target.receiptAmount = null;
  }
}
