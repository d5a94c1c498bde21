/*
 * Fills the name, number and dragIcon fields of an EditMenuCategoriesAdapter.ItemViewHolder from
 * its row layout and nulls them again on unbind. No listeners are attached here, so unbind only
 * clears fields; a second call throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class EditMenuCategoriesAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private EditMenuCategoriesAdapter.ItemViewHolder target;

  public EditMenuCategoriesAdapter$ItemViewHolder_ViewBinding(
      EditMenuCategoriesAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or the view has another type,
    // so the row layout must contain all three views.
    target.name = Utils.findRequiredViewAsType(source, R.id.edit_category_item_name, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.edit_category_item_number, "field 'number'", TextView.class);
    target.dragIcon = Utils.findRequiredViewAsType(source, R.id.edit_category_drag, "field 'dragIcon'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    EditMenuCategoriesAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.number = null;
    target.dragIcon = null;
  }
}
