/*
 * Binds OnlineOrderFragment's annotated fields to views found under the given root and wires its
 * three action buttons to the matching methods through debouncing click listeners. The button
 * views are kept in fields so unbind can detach their listeners later. unbind clears every bound
 * field and may run only once; a second call throws.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OnlineOrderFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private OnlineOrderFragment target;

  private View rejectButtonView;

  private View acceptButtonView;

  private View sendButtonView;

  public OnlineOrderFragment_ViewBinding(OnlineOrderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, naming
    // the quoted field in its message.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.online_order_nav_header, "field 'navHeader'", NavHeader.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both.
    view = Utils.findRequiredView(source, R.id.online_order_reject_button, "field 'rejectButton' and method 'rejectOnlineOrder'");
    target.rejectButton = Utils.castView(view, R.id.online_order_reject_button, "field 'rejectButton'", TextViewButton.class);
    rejectButtonView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not open two
    // reject screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectOnlineOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.online_order_accept_button, "field 'acceptButton' and method 'acceptOnlineOrder'");
    target.acceptButton = Utils.castView(view, R.id.online_order_accept_button, "field 'acceptButton'", TextViewButton.class);
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptOnlineOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.online_order_send_button, "field 'sendButton' and method 'acceptAndSendOnlineOrder'");
    target.sendButton = Utils.castView(view, R.id.online_order_send_button, "field 'sendButton'", TextViewButton.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAndSendOnlineOrder();
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.online_order_bottom_layout, "field 'bottomLayout'", LinearLayout.class);
  }


  @Override
  public void unbind() {
    OnlineOrderFragment target = this.target;
    // A second unbind fails here instead of reaching the null button views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.rejectButton = null;
    target.acceptButton = null;
    target.sendButton = null;
    target.bottomLayout = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    rejectButtonView.setOnClickListener(null);
    rejectButtonView = null;
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
