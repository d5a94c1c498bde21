/*
 * Binds EditServiceTimeFragment's header, title, product label and the two numeric fields, and
 * routes the done button's clicks to onDoneTapped. unbind clears them all and may run only once.
 */
package com.talnorio.androidclient.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditServiceTimeFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private EditServiceTimeFragment target;

  /**
   * Held so unbind can remove the click listener.
   */
  private View doneButton;

  public EditServiceTimeFragment_ViewBinding(final EditServiceTimeFragment target,
      View source) {
    this.target = target;

    View view;
    // Every view here is required, so a layout missing any of them fails at bind time with an
    // exception.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_service_time_nav_header, "field 'navHeader'", NavHeader.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.edit_service_time_title, "field 'textTitle'", TextView.class);
    target.textProduct = Utils.findRequiredViewAsType(source, R.id.edit_service_time_product, "field 'textProduct'", TextView.class);
    target.editHours = Utils.findRequiredViewAsType(source, R.id.edit_service_time_hours, "field 'editHours'", NumericEditText.class);
    target.editMinutes = Utils.findRequiredViewAsType(source, R.id.edit_service_time_minutes, "field 'editMinutes'", NumericEditText.class);
    view = Utils.findRequiredView(source, R.id.edit_service_time_done, "method 'onDoneTapped'");
    doneButton = view;
    // Debouncing drops clicks that arrive right after an accepted one, so a quick double tap does
    // not apply the time twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneTapped();
      }
    });
  }

  @Override
  public void unbind() {
    EditServiceTimeFragment target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.textTitle = null;
    target.textProduct = null;
    target.editHours = null;
    target.editMinutes = null;

    // Removing the listener stops a released button from calling into the fragment.
    doneButton.setOnClickListener(null);
    doneButton = null;
  }
}
