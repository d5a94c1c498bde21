/*
 * Binds the modifier row's name, default-options text, add/remove button and chevron by id from
 * the row's root, and routes button clicks to the row's tappedAddRemove. The button view is kept
 * in its own field so unbind can detach its click listener after the four view fields are nulled.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditProductModifiersDataView_ViewBinding implements Unbinder {
  private EditProductModifiersDataView target;

  private View buttonView;

  public EditProductModifiersDataView_ViewBinding(final EditProductModifiersDataView target,
      View source) {
    this.target = target;

    target.modifierName = Utils.findRequiredViewAsType(source, R.id.edit_product_modifiers_data_view_name, "field 'modifierName'", TextView.class);
    target.defaultOptions = Utils.findRequiredViewAsType(source, R.id.edit_product_modifiers_data_view_default_options, "field 'defaultOptions'", TextView.class);
    // The button is found once and serves both the field, after castView checks its class, and the
    // click listener.
    View view = Utils.findRequiredView(source, R.id.edit_product_modifiers_data_view_button, "field 'buttonAddRemove' and method 'tappedAddRemove'");
    target.buttonAddRemove = Utils.castView(view, R.id.edit_product_modifiers_data_view_button, "field 'buttonAddRemove'", ImageViewButton.class);
    buttonView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession, so a
    // fast double tap does not toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tappedAddRemove();
      }
    });
    target.imageChevron = Utils.findRequiredViewAsType(source, R.id.edit_product_modifiers_data_view_chevron, "field 'imageChevron'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditProductModifiersDataView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modifierName = null;
    target.defaultOptions = null;
    target.buttonAddRemove = null;
    target.imageChevron = null;

    // Detaching the listener stops the button from calling into a holder whose fields are now
    // null.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
