/*
 * Binds BaseMenuViewHolder's annotated fields to views inside the cell and wires the root item
 * layout's click and long-click to the holder's handlers. unbind reverses all of it, and it can
 * run only once.
 */
package com.talnorio.androidclient.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.MD5ImageView;
import com.talnorio.androidclient.ui.common.MenuItemCornerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseMenuViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value marks the binding as already released.
   */
  private BaseMenuViewHolder target;

  /**
   * Kept so unbind can detach the listeners it attached.
   */
  private View menuItemLayout;

  public BaseMenuViewHolder_ViewBinding(final BaseMenuViewHolder target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave the field null when a cell layout lacks that view, so subclasses with
    // simpler layouts still bind.
    target.cornerLayout = Utils.findOptionalViewAsType(source, R.id.menu_item_corner_layout, "field 'cornerLayout'", MenuItemCornerView.class);
    target.extraInfoImage = Utils.findOptionalViewAsType(source, R.id.menu_item_desc_image, "field 'extraInfoImage'", ImageView.class);
    target.groupImage = Utils.findOptionalViewAsType(source, R.id.menu_item_group_image, "field 'groupImage'", MD5ImageView.class);
    target.inventoryTextView = Utils.findOptionalViewAsType(source, R.id.menu_item_inventory_view, "field 'inventoryTextView'", TextView.class);
    target.typeImage = Utils.findOptionalViewAsType(source, R.id.menu_item_type_image, "field 'typeImage'", MD5ImageView.class);
    target.skuNo = Utils.findOptionalViewAsType(source, R.id.menu_item_skunumber_view, "field 'skuNo'", TextView.class);
    target.detailsLayout = Utils.findOptionalViewAsType(source, R.id.menu_item_detailed_info_layout, "field 'detailsLayout'", LinearLayout.class);
    target.price = Utils.findOptionalViewAsType(source, R.id.menu_item_price_view, "field 'price'", TextView.class);
    // image and name are required, and binding fails with an exception if a layout is missing
    // either of them.
    target.image = Utils.findRequiredViewAsType(source, R.id.menu_item_image, "field 'image'", MD5ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.menu_item_name_view, "field 'name'", TextView.class);
    // The single root layout carries both listeners, so a tap anywhere in the cell reaches onClick
    // or onLongClick.
    view = Utils.findRequiredView(source, R.id.menu_item_layout, "method 'onClick' and method 'onLongClick'");
    menuItemLayout = view;
    // The debouncing listener ignores further clicks that arrive right after an accepted one,
    // which prevents double selection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Returns the holder's result so the listener side decides whether the long press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onLongClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BaseMenuViewHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cornerLayout = null;
    target.extraInfoImage = null;
    target.groupImage = null;
    target.inventoryTextView = null;
    target.typeImage = null;
    target.skuNo = null;
    target.detailsLayout = null;
    target.price = null;
    target.image = null;
    target.name = null;

    // Detaching the listeners stops the released view from calling back into the holder.
    menuItemLayout.setOnClickListener(null);
    menuItemLayout.setOnLongClickListener(null);
    menuItemLayout = null;
  }
}
