/*
 * Binds DeclareTipsFragment's amount field and attaches the submit and cancel buttons to
 * tappedSubmit and tappedCancel. The fragment has no fields for the buttons, so their views are
 * held here only to detach the listeners on unbind.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeclareTipsFragment_ViewBinding implements Unbinder {
  private DeclareTipsFragment target;

  private View submitButtonView;

  private View cancelButtonView;

  public DeclareTipsFragment_ViewBinding(final DeclareTipsFragment target, View source) {
    this.target = target;

    target.editTipAmount = Utils.findRequiredViewAsType(source, R.id.declare_tips_edit_tips_amount, "field 'editTipAmount'", CurrencyEditText.class);
    View view;
    // The description names only the method, because no field receives this view.
    view = Utils.findRequiredView(source, R.id.declare_tips_button_submit, "method 'tappedSubmit'");
    submitButtonView = view;
    // Taps pass through ButterKnife's debouncing listener before reaching the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tappedSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.declare_tips_button_cancel, "method 'tappedCancel'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tappedCancel();
      }
    });
  }

  @Override
  public void unbind() {
    // A cleared target makes a repeated unbind throw. After this the amount field is null and
    // neither button responds.
    DeclareTipsFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.editTipAmount = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
