/*
 * Butter Knife binding that assigns the fragment's header and list fields from the inflated layout
 * and nulls them again on unbind. A view that is absent or has the wrong type makes
 * findRequiredViewAsType fail while binding, before the fragment uses the field.
 */
package com.talnorio.androidclient.ui.settings.taxes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class EditTaxCategoriesFragment_ViewBinding implements Unbinder {
  private EditTaxCategoriesFragment target;

  public EditTaxCategoriesFragment_ViewBinding(EditTaxCategoriesFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_tax_categories_nav_header, "field 'navHeader'", NavHeader.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.edit_tax_categories_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditTaxCategoriesFragment target = this.target;
    // unbind may run only once per binding; a second call throws because the target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.recyclerView = null;
  }
}
