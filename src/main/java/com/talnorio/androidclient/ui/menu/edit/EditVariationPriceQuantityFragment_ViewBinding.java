/*
 * Attaches a checked-change listener to the quantity-tracking switch in
 * EditVariationPriceQuantityFragment's layout. The listener passes the switch and its new checked
 * state to trackQuantitySwitchChanged$app_imsNaRelease. Only this method is bound; no fields of
 * the fragment are set.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public final class EditVariationPriceQuantityFragment_ViewBinding implements Unbinder {
  private EditVariationPriceQuantityFragment target;

  private View trackSwitchView;

  public EditVariationPriceQuantityFragment_ViewBinding(final EditVariationPriceQuantityFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the switch id is absent from the layout, and its message names
    // the bound method.
    view = Utils.findRequiredView(source, R.id.edit_price_quantity_switch, "method 'trackQuantitySwitchChanged$app_imsNaRelease'");
    trackSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.trackQuantitySwitchChanged$app_imsNaRelease(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    EditVariationPriceQuantityFragment target = this.target;
    // A second unbind throws; the first call detaches the listener so the switch stops calling
    // into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ((CompoundButton) trackSwitchView).setOnCheckedChangeListener(null);
    trackSwitchView = null;
  }
}
