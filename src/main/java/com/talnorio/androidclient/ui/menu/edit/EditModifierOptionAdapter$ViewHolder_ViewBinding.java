/*
 * Binds the option row holder's name, price, tare and separator views by id from the row's root;
 * price and tare are checked to be CurrencyEditText and WeightedEditText. unbind nulls all four
 * and throws if called a second time.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.WeightedEditText;

import butterknife.internal.Utils;

public class EditModifierOptionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EditModifierOptionAdapter.ViewHolder viewHolder;

  public EditModifierOptionAdapter$ViewHolder_ViewBinding(EditModifierOptionAdapter.ViewHolder target,
      View source) {
    this.viewHolder = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.edit_modifier_option_name, "field 'name'", TextInputEditText.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.edit_modifier_option_price, "field 'price'", CurrencyEditText.class);
    target.tare = Utils.findRequiredViewAsType(source, R.id.edit_modifier_option_tare, "field 'tare'", WeightedEditText.class);
    // The separator is looked up without a type check, since the holder only changes its
    // visibility.
    target.separator = Utils.findRequiredView(source, R.id.edit_modifier_option_separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    EditModifierOptionAdapter.ViewHolder target = this.viewHolder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.viewHolder = null;

    target.name = null;
    target.price = null;
    target.tare = null;
    target.separator = null;
  }
}
