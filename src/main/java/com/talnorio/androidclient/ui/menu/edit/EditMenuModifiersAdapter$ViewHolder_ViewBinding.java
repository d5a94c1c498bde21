/*
 * Fills a modifier row holder's name, type and option-count text views from the views found by id
 * under the row's root, and unbind sets them back to null. The holder reference is cleared before
 * the views, so once unbind has run, any later call throws instead of clearing again.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class EditMenuModifiersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EditMenuModifiersAdapter.ViewHolder viewHolder;

  public EditMenuModifiersAdapter$ViewHolder_ViewBinding(EditMenuModifiersAdapter.ViewHolder target,
      View source) {
    this.viewHolder = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.edit_modifier_item_name, "field 'name'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.edit_modifier_item_type, "field 'type'", TextView.class);
    target.options = Utils.findRequiredViewAsType(source, R.id.edit_modifier_item_options, "field 'options'", TextView.class);
  }

  @Override
  public void unbind() {
    EditMenuModifiersAdapter.ViewHolder target = this.viewHolder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.viewHolder = null;

    target.name = null;
    target.type = null;
    target.options = null;
  }
}
