/*
 * Carries out the ButterKnife binding for the tip-adjust row. The constructor looks up each of the
 * row's six views by id and assigns it to the matching field on the holder. unbind clears those
 * fields again, and it may be called only once.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.Utils;

public class OrderTipAdjustDataView_ViewBinding implements Unbinder {
  private OrderTipAdjustDataView target;

  /**
   * Any id that is missing, or a view of the wrong type, makes the lookup throw an exception
   * naming the field, so binding fails at once.
   */
  public OrderTipAdjustDataView_ViewBinding(OrderTipAdjustDataView target, View source) {
    this.target = target;

    target.customerNameTextView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_customer_text_view, "field 'customerNameTextView'", TextView.class);
    target.cardNumberTextView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_card_number_text_view, "field 'cardNumberTextView'", TextView.class);
    target.paymentAmountTextView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_payment_amount_text_view, "field 'paymentAmountTextView'", TextView.class);
    target.tipEditText = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_tip_amount_edit_text, "field 'tipEditText'", CurrencyEditText.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_total_amount_text_view, "field 'totalTextView'", TextView.class);
    target.tipWarningTextView = Utils.findRequiredViewAsType(source, R.id.order_tip_adjust_tip_warning_text_view, "field 'tipWarningTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderTipAdjustDataView target = this.target;
    // Because target is set to null, a second call to unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the holder from keeping the row's views alive after unbinding.
    target.customerNameTextView = null;
    target.cardNumberTextView = null;
    target.paymentAmountTextView = null;
    target.tipEditText = null;
    target.totalTextView = null;
    target.tipWarningTextView = null;
  }
}
