/*
 * Wires an EditMenuCategoriesFragment's title text view and recycler view to the views with
 * matching ids under the given root, and unbind clears both fields again. Each lookup goes through
 * ButterKnife's findRequiredViewAsType, which fails if the id is absent or the view has another
 * type.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class EditMenuCategoriesFragment_ViewBinding implements Unbinder {
  private EditMenuCategoriesFragment target;

  public EditMenuCategoriesFragment_ViewBinding(EditMenuCategoriesFragment target,
      View source) {
    this.target = target;

    target.editCategoriesTitle = Utils.findRequiredViewAsType(source, R.id.edit_categories_title_stub, "field 'editCategoriesTitle'", AppCompatTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.edit_categories_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditMenuCategoriesFragment target = this.target;
    // A second unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCategoriesTitle = null;
    target.recyclerView = null;
  }
}
