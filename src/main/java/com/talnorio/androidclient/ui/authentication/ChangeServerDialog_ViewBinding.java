/*
 * Binds the two views of ChangeServerDialog from a layout root into the dialog's fields with
 * ButterKnife and nulls them on unbind. Each lookup goes by resource id and casts to the field's
 * type, and the quoted text names the field when the view cannot be found.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class ChangeServerDialog_ViewBinding implements Unbinder {
  private ChangeServerDialog target;

  public ChangeServerDialog_ViewBinding(ChangeServerDialog target, View source) {
    this.target = target;

    target.serverList = Utils.findRequiredViewAsType(source, R.id.server_list_recycler_view, "field 'serverList'", RecyclerView.class);
    target.customEditText = Utils.findRequiredViewAsType(source, R.id.server_list_custom_edit_text, "field 'customEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangeServerDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.serverList = null;
    target.customEditText = null;
  }
}
