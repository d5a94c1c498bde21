/*
 * Binds the variation row's check image, name, price, cost, item number, barcode and quantity
 * views by id from the row's root, checking each against its declared class, and unbind nulls all
 * seven. The view holder reference is cleared before the fields, so a second unbind throws instead
 * of running again.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;

import butterknife.internal.Utils;

public class EditPriceQuantityDataView_ViewBinding implements Unbinder {
  private EditPriceQuantityDataView dataView;

  /**
   * A missing id or a view of another class makes that lookup fail and stops construction, with
   * the earlier fields already set.
   */
  public EditPriceQuantityDataView_ViewBinding(EditPriceQuantityDataView dataView, View source) {
    this.dataView = dataView;

    dataView.checkBox = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_box, "field 'checkBox'", ImageViewButton.class);
    dataView.name = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_name, "field 'name'", TextView.class);
    dataView.price = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_price, "field 'price'", CurrencyEditText.class);
    dataView.cost = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_cost, "field 'cost'", CurrencyEditText.class);
    dataView.itemNum = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_item_num, "field 'itemNum'", EditText.class);
    dataView.barcode = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_barcode, "field 'barcode'", EditText.class);
    dataView.quantity = Utils.findRequiredViewAsType(source, R.id.edit_price_quantity_data_qty, "field 'quantity'", NumericEditText.class);
  }

  @Override
  public void unbind() {
    EditPriceQuantityDataView dataView = this.dataView;
    if (dataView == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first is what lets the check above catch repeat calls.
    this.dataView = null;

    dataView.checkBox = null;
    dataView.name = null;
    dataView.price = null;
    dataView.cost = null;
    dataView.itemNum = null;
    dataView.barcode = null;
    dataView.quantity = null;
  }
}
