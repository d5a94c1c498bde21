/*
 * Binds MergeOrderFragment's ten view fields to views found by id in source, and on unbind nulls
 * every one so the fragment does not hold views past its view's life. The divider is the only
 * field looked up as a plain View without a type check, which matches its View field type.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class MergeOrderFragment_ViewBinding implements Unbinder {
  private MergeOrderFragment target;

  /**
   * Each required lookup fails at bind time if its id is missing or the view has another type, and
   * the error message names the field.
   */
  public MergeOrderFragment_ViewBinding(MergeOrderFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.batch_edit_nav_header, "field 'navHeader'", NavHeader.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.merge_order_info_layout, "field 'infoLayout'", LinearLayout.class);
    target.mergeToOrderTimeText = Utils.findRequiredViewAsType(source, R.id.orders_list_compact_item_creation_time, "field 'mergeToOrderTimeText'", TextView.class);
    target.mergeToOrderOrderNoText = Utils.findRequiredViewAsType(source, R.id.orders_list_compact_item_order_number, "field 'mergeToOrderOrderNoText'", TextView.class);
    target.mergeToOrderHostNameText = Utils.findRequiredViewAsType(source, R.id.orders_list_compact_item_host_name, "field 'mergeToOrderHostNameText'", TextView.class);
    target.mergeToOrderTotalText = Utils.findRequiredViewAsType(source, R.id.orders_list_compact_item_order_total, "field 'mergeToOrderTotalText'", TextView.class);
    target.mergeToOrderDivider = Utils.findRequiredView(source, R.id.orders_list_compact_item_divider, "field 'mergeToOrderDivider'");
    target.newOrderText = Utils.findRequiredViewAsType(source, R.id.merge_order_new_order_text, "field 'newOrderText'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.merge_order_subtitle, "field 'subTitle'", TextView.class);
    target.orderItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.merge_order_recycler_view, "field 'orderItemsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MergeOrderFragment target = this.target;
    // Unbinding twice throws; the target is cleared first, so any later call sees the cleared
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the released view tree be collected while the fragment itself lives
    // on.
    target.navHeader = null;
    target.infoLayout = null;
    target.mergeToOrderTimeText = null;
    target.mergeToOrderOrderNoText = null;
    target.mergeToOrderHostNameText = null;
    target.mergeToOrderTotalText = null;
    target.mergeToOrderDivider = null;
    target.newOrderText = null;
    target.subTitle = null;
    target.orderItemsRecyclerView = null;
  }
}
