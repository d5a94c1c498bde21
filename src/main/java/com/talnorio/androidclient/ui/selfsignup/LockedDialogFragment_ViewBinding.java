/*
 * Wires the dialog's close button to onCloseClicked through a debouncing listener, throwing if the
 * button is missing. unbind works once, detaching the listener, and a second call throws.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LockedDialogFragment_ViewBinding implements Unbinder {
  private LockedDialogFragment target;

  private View closeButtonView;

  public LockedDialogFragment_ViewBinding(final LockedDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.up_sell_close_button, "method 'onCloseClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops its captured reference to the fragment.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
