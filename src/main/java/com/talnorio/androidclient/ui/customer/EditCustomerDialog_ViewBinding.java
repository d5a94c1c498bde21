/*
 * Binds the full customer dialog's header, pager and five tab views into its fields, and sends
 * taps on four of the tabs to its tapped handlers, which move the pager. The loyalty tab is bound
 * only as a field and gets no tap handler. Each tab view with a handler is also kept in a field of
 * its own, so unbind can detach the listener. unbind then nulls every field, and a second call
 * throws because target is already null.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TabTitle;
import com.talnorio.androidclient.ui.menu.ControlScrollViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCustomerDialog_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks a finished unbind.
   */
  private EditCustomerDialog target;

  /**
   * Kept only so unbind can remove this tab's listener.
   */
  private View contactTabView;

  private View ordersTabView;

  private View houseAccountTabView;

  private View notesTabView;

  public EditCustomerDialog_ViewBinding(EditCustomerDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is absent or the view has
    // another class.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_customer_nav_header, "field 'navHeader'", NavHeader.class);
    target.customerViewPager = Utils.findRequiredViewAsType(source, R.id.dialog_customer_viewpager, "field 'customerViewPager'", ControlScrollViewPager.class);
    // One lookup serves both the field and the click handler: the view is cast for the field and
    // also kept for unbind.
    view = Utils.findRequiredView(source, R.id.edit_customer_contact_tab, "field 'tabContact' and method 'tappedContact'");
    target.tabContact = Utils.castView(view, R.id.edit_customer_contact_tab, "field 'tabContact'", TabTitle.class);
    contactTabView = view;
    // The debouncing listener drops a quick second tap that arrives before the main thread's next
    // pass, so the handler runs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tappedContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_customer_orders_tab, "field 'tabOrders' and method 'tappedOrders'");
    target.tabOrders = Utils.castView(view, R.id.edit_customer_orders_tab, "field 'tabOrders'", TabTitle.class);
    ordersTabView = view;
    // A tap here also starts the orders page loading, so the debounce keeps a double tap from
    // asking for a second load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tappedOrders();
      }
    });
    // Bound only as a field; no click handler is set.
    target.tabLoyalty = Utils.findRequiredViewAsType(source, R.id.edit_customer_loyalty_tab, "field 'tabLoyalty'", TabTitle.class);
    view = Utils.findRequiredView(source, R.id.edit_customer_houseaccount_tab, "field 'tabHouseAccount' and method 'tappedHouseAccount'");
    target.tabHouseAccount = Utils.castView(view, R.id.edit_customer_houseaccount_tab, "field 'tabHouseAccount'", TabTitle.class);
    houseAccountTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tappedHouseAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_customer_notes_tab, "field 'tabNotes' and method 'tappedNotes'");
    target.tabNotes = Utils.castView(view, R.id.edit_customer_notes_tab, "field 'tabNotes'", TabTitle.class);
    notesTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tappedNotes();
      }
    });
  }

  @Override
  public void unbind() {
    EditCustomerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven dialog fields are cleared, including the loyalty tab, which has no listener.
    target.navHeader = null;
    target.customerViewPager = null;
    target.tabContact = null;
    target.tabOrders = null;
    target.tabLoyalty = null;
    target.tabHouseAccount = null;
    target.tabNotes = null;

    // Each anonymous listener holds the dialog, so removing the listeners stops the tab views from
    // keeping it reachable after unbind.
    contactTabView.setOnClickListener(null);
    contactTabView = null;
    ordersTabView.setOnClickListener(null);
    ordersTabView = null;
    houseAccountTabView.setOnClickListener(null);
    houseAccountTabView = null;
    notesTabView.setOnClickListener(null);
    notesTabView = null;
  }
}
