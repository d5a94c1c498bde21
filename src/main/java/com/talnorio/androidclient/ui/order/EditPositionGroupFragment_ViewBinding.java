/*
 * Binds EditPositionGroupFragment's eight view fields from its root view and wires debounced click
 * listeners on the delete, split and send buttons and the pay layout to the matching tap methods.
 * unbind clears the fields, removes the four listeners and throws if called a second time.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditPositionGroupFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is the signal for the already-cleared check.
   */
  private EditPositionGroupFragment target;

  /**
   * Each clickable view is kept apart from the fragment field so its listener can still be removed
   * after the field is nulled.
   */
  private View deletePositionButtonView;

  private View splitToNewOrderButtonView;

  private View sendResendButtonView;

  private View payPositionLayoutView;

  public EditPositionGroupFragment_ViewBinding(final EditPositionGroupFragment target,
      View source) {
    this.target = target;

    View view;
    // Views without click handling are looked up and type-checked in one step; a missing id or
    // wrong type throws with a message naming the field.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_position_group_nav_header, "field 'navHeader'", NavHeader.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.edit_position_group_sub_title, "field 'subTitle'", TextView.class);
    target.positionEdit = Utils.findRequiredViewAsType(source, R.id.edit_position_group_position_edit, "field 'positionEdit'", EditText.class);
    // Clickable views are found as plain View, cast into the field and given a listener, so one
    // lookup serves both.
    view = Utils.findRequiredView(source, R.id.edit_position_group_delete_position_button, "field 'deletePositionButton' and method 'deletePositionTapped'");
    target.deletePositionButton = Utils.castView(view, R.id.edit_position_group_delete_position_button, "field 'deletePositionButton'", TextViewButton.class);
    deletePositionButtonView = view;
    // The debouncing listener ignores a click that follows too closely on another, keeping one tap
    // from opening two delete fragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deletePositionTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_position_group_split_to_new_order_button, "field 'splitToNewOrderButton' and method 'splitPositionTapped'");
    target.splitToNewOrderButton = Utils.castView(view, R.id.edit_position_group_split_to_new_order_button, "field 'splitToNewOrderButton'", TextViewButton.class);
    splitToNewOrderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.splitPositionTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_position_group_send_resend_button, "field 'sendResendButton' and method 'sendToKitchenTapped'");
    target.sendResendButton = Utils.castView(view, R.id.edit_position_group_send_resend_button, "field 'sendResendButton'", TextViewButton.class);
    sendResendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendToKitchenTapped();
      }
    });
    // The pay row is a RelativeLayout, not a button, but is bound and made clickable the same way.
    view = Utils.findRequiredView(source, R.id.edit_position_group_pay_position_layout, "field 'payPositionLayout' and method 'payPositionTapped'");
    target.payPositionLayout = Utils.castView(view, R.id.edit_position_group_pay_position_layout, "field 'payPositionLayout'", RelativeLayout.class);
    payPositionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payPositionTapped();
      }
    });
    // Bound after the listeners; the order of lookups has no effect, since each finds its own id.
    target.payAmountText = Utils.findRequiredViewAsType(source, R.id.edit_position_group_pay_amount_text, "field 'payAmountText'", TextView.class);
  }

  @Override
  public void unbind() {
    EditPositionGroupFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.subTitle = null;
    target.positionEdit = null;
    target.deletePositionButton = null;
    target.splitToNewOrderButton = null;
    target.sendResendButton = null;
    target.payPositionLayout = null;
    target.payAmountText = null;

    // Listeners are detached so the views no longer hold the anonymous listeners, which capture
    // the fragment.
    deletePositionButtonView.setOnClickListener(null);
    deletePositionButtonView = null;
    splitToNewOrderButtonView.setOnClickListener(null);
    splitToNewOrderButtonView = null;
    sendResendButtonView.setOnClickListener(null);
    sendResendButtonView = null;
    payPositionLayoutView.setOnClickListener(null);
    payPositionLayoutView = null;
  }
}
