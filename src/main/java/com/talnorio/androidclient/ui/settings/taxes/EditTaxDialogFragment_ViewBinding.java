/*
 * Butter Knife binding that assigns the dialog's six view fields from the inflated layout and
 * sends delete-button clicks to deleteTaxTapped. The delete view is kept in its own field so
 * unbind can detach its listener after the dialog's fields are cleared. A view that is absent or
 * has the wrong type makes the required-view helpers fail while binding.
 */
package com.talnorio.androidclient.ui.settings.taxes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyPercentWrapper;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditTaxDialogFragment_ViewBinding implements Unbinder {
  private EditTaxDialogFragment target;

  private View deleteButtonView;

  public EditTaxDialogFragment_ViewBinding(final EditTaxDialogFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_tax_nav_header, "field 'navHeader'", NavHeader.class);
    target.taxNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_tax_tax_name, "field 'taxNameEdit'", TextInputEditText.class);
    target.currencyPercentWrapper = Utils.findRequiredViewAsType(source, R.id.edit_tax_tax_rate, "field 'currencyPercentWrapper'", CurrencyPercentWrapper.class);
    target.taxTypesRecyclerView = Utils.findRequiredViewAsType(source, R.id.edit_tax_tax_types_recycler_view, "field 'taxTypesRecyclerView'", RecyclerView.class);
    target.appliedCategoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.edit_tax_applied_categories_recycler_view, "field 'appliedCategoriesRecyclerView'", RecyclerView.class);
    // Looked up once as a plain View, because it serves both as the deleteButton field and as the
    // click target.
    View view = Utils.findRequiredView(source, R.id.edit_tax_delete_button, "field 'deleteButton' and method 'deleteTaxTapped'");
    target.deleteButton = Utils.castView(view, R.id.edit_tax_delete_button, "field 'deleteButton'", TextView.class);
    deleteButtonView = view;
    // The debouncing listener ignores repeat taps that arrive before it re-enables, so rapid taps
    // do not open several delete confirmations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteTaxTapped();
      }
    });
  }

  @Override
  public void unbind() {
    EditTaxDialogFragment target = this.target;
    // unbind may run only once per binding; a second call throws because the target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.taxNameEdit = null;
    target.currencyPercentWrapper = null;
    target.taxTypesRecyclerView = null;
    target.appliedCategoriesRecyclerView = null;
    target.deleteButton = null;

    // Removing the listener drops its reference to the dialog, which this binding no longer holds.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
