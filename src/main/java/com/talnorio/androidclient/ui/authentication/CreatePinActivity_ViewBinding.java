/*
 * Wires CreatePinActivity's four input views and two buttons into its fields and routes button
 * taps to onSkipClicked and onSaveClicked. The button views are also kept here so unbind can
 * detach their listeners.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreatePinActivity_ViewBinding implements Unbinder {
  private CreatePinActivity target;

  /**
   * This field and saveButtonView are kept only so unbind can remove the click listeners set
   * below.
   */
  private View skipButtonView;

  private View saveButtonView;

  public CreatePinActivity_ViewBinding(final CreatePinActivity target, View source) {
    this.target = target;

    target.pinFieldLayout = Utils.findRequiredViewAsType(source, R.id.create_pin_new_pin_layout, "field 'pinFieldLayout'", TextInputLayout.class);
    target.pinField = Utils.findRequiredViewAsType(source, R.id.create_pin_new_pin_edit_text, "field 'pinField'", TextInputEditText.class);
    target.confirmPinFieldLayout = Utils.findRequiredViewAsType(source, R.id.create_pin_confirm_pin_layout, "field 'confirmPinFieldLayout'", TextInputLayout.class);
    target.confirmPinField = Utils.findRequiredViewAsType(source, R.id.create_pin_confirm_pin_edit_text, "field 'confirmPinField'", TextInputEditText.class);
    View view;
    // One lookup serves both the field and the click handler. castView then checks that same view
    // against the field's type.
    view = Utils.findRequiredView(source, R.id.create_pin_skip_button, "field 'skipButton' and method 'onSkipClicked'");
    target.skipButton = Utils.castView(view, R.id.create_pin_skip_button, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    // ButterKnife's debouncing listener drops any tap that arrives before its posted re-enable
    // runs on the main thread, so the handler is not called again within that window.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_pin_save_button, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = Utils.castView(view, R.id.create_pin_save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of touching the activity again.
    CreatePinActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.pinFieldLayout = null;
    target.pinField = null;
    target.confirmPinFieldLayout = null;
    target.confirmPinField = null;
    target.skipButton = null;
    target.saveButton = null;

    // Removing the listeners drops their hold on the activity, which they reach through the
    // captured target.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
