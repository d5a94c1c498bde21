/*
 * Connects StoreCreditEntryFragment's five view fields to views in the inflated layout by id, and
 * makes the search button call searchClicked through a debounced click listener. Each lookup fails
 * if the view is missing or has the wrong type. unbind nulls every field and removes the click
 * listener. Calling it a second time throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.payment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoreCreditEntryFragment_ViewBinding implements Unbinder {
  private StoreCreditEntryFragment target;

  /**
   * Keeps its own reference to the search button so unbind can detach the listener after the
   * target's field has been cleared.
   */
  private View searchButtonView;

  public StoreCreditEntryFragment_ViewBinding(
      final StoreCreditEntryFragment target, View source) {
    this.target = target;

    target.entryEditText = Utils.findRequiredViewAsType(source, R.id.store_credit_entry_edit_text, "field 'entryEditText'", AppCompatEditText.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.store_credit_entry_search_button, "field 'searchButton' and method 'searchClicked'");
    target.searchButton = Utils.castView(view, R.id.store_credit_entry_search_button, "field 'searchButton'", TextView.class);
    searchButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps that arrive while an earlier click is
    // still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchClicked();
      }
    });
    target.textOR = Utils.findRequiredViewAsType(source, R.id.store_credit_entry_or_text, "field 'textOR'", TextView.class);
    target.textScan = Utils.findRequiredViewAsType(source, R.id.store_credit_entry_scan_text, "field 'textScan'", TextView.class);
    target.btnScan = Utils.findRequiredViewAsType(source, R.id.store_credit_entry_barcode_button, "field 'btnScan'", ImageViewButton.class);
  }

  @Override
  public void unbind() {
    StoreCreditEntryFragment target = this.target;
    // The target is nulled before the fields, so a repeated unbind fails here without touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.entryEditText = null;
    target.searchButton = null;
    target.textOR = null;
    target.textScan = null;
    target.btnScan = null;

    // Removing the listener stops a click on a view that is still alive from calling searchClicked
    // on an unbound fragment.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
