/*
 * Sends clicks on the discount editor's delete button to
 * EditDiscountFragment.tappedDelete$app_imsNaRelease through a debouncing listener and removes
 * that listener on unbind; a second unbind throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class EditDiscountFragment_ViewBinding implements Unbinder {
  private EditDiscountFragment target;

  private View deleteView;

  public EditDiscountFragment_ViewBinding(final EditDiscountFragment target, View source) {
    this.target = target;

    View view;
    // No field on the fragment is set; the view is held only so unbind can clear its click
    // listener.
    view = Utils.findRequiredView(source, R.id.edit_discount_button_delete, "method 'tappedDelete$app_imsNaRelease'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedDelete$app_imsNaRelease();
      }
    });
  }

  @Override
  public void unbind() {
    EditDiscountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
