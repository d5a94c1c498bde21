/*
 * Wires the sign-up form's views and click handlers into a SelfSignupFormActivity, in the shape of
 * ButterKnife's binding classes. The constructor looks up each required view in the source view,
 * assigns it to the matching activity field, and attaches debounced click listeners that call
 * onBackButtonClicked, onSignupClicked and onClickTOS. unbind reverses this exactly once: it nulls
 * the activity's view fields, detaches the three listeners and drops its own view references.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.BaseButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelfSignupFormActivity_ViewBinding implements Unbinder {
  /**
   * unbind uses this to null the activity's fields. Setting it to null there marks the binding as
   * cleared.
   */
  private SelfSignupFormActivity target;

  /**
   * These views are kept only so unbind can remove the click listeners set on them.
   */
  private View backButtonView;
  private View confirmButtonView;

  private View termsButtonView;

  public SelfSignupFormActivity_ViewBinding(final SelfSignupFormActivity activity, View source) {
    target = activity;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type. A layout lacking any of these views therefore fails at bind time.
    activity.firstNameField = Utils.findRequiredViewAsType(source, R.id.signup_info_first_name_field, "field 'firstNameField'",
          TextInputEditText.class);
    activity.lastNameField = Utils.findRequiredViewAsType(source, R.id.signup_info_last_name_field, "field 'lastNameField'",
          TextInputEditText.class);
    activity.emailLayout = Utils.findRequiredViewAsType(source, R.id.signup_info_email_layout, "field 'emailLayout'",
          TextInputLayout.class);
    activity.emailField = Utils.findRequiredViewAsType(source, R.id.signup_info_email_field, "field 'emailField'",
          TextInputEditText.class);
    activity.firstNameLayout = Utils.findRequiredViewAsType(source, R.id.signup_info_first_name_layout, "field 'firstNameLayout'",
          TextInputLayout.class);
    activity.lastNameLayout = Utils.findRequiredViewAsType(source, R.id.signup_info_last_name_layout, "field 'lastNameLayout'",
          TextInputLayout.class);
    activity.phoneField = Utils.findRequiredViewAsType(source, R.id.signup_info_phone_field, "field 'phoneField'",
          TextInputEditText.class);
    activity.businessNameField = Utils.findRequiredViewAsType(source, R.id.signup_info_business_name_field,
          "field 'businessNameField'", TextInputEditText.class);
    activity.businessTypeGroup = Utils.findRequiredViewAsType(source, R.id.signup_info_business_type_radio_group,
          "field 'businessTypeGroup'", RadioGroup.class);

    // The back and confirm buttons are both fields and click targets. Each is looked up once, cast
    // for the field, and kept as a View so its listener can be removed later.
    View backButton = Utils.findRequiredView(source, R.id.signup_info_back_button, "field 'backButton' and method 'onBackButtonClicked'");
    activity.backButton = Utils.castView(backButton, R.id.signup_info_back_button, "field 'backButton'", ImageButton.class);
    backButtonView = backButton;
    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive before it re-enables
    // itself on a later main-thread pass, which limits double taps.
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onBackButtonClicked();
      }
    });

    View confirmButton = Utils.findRequiredView(source, R.id.signup_info_confirm_button, "field 'confirmButton' and method 'onSignupClicked'");
    activity.confirmButton = Utils.castView(confirmButton, R.id.signup_info_confirm_button, "field 'confirmButton'", BaseButton.class);
    confirmButtonView = confirmButton;
    confirmButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onSignupClicked();
      }
    });

    activity.agreeTermsOfService = Utils.findRequiredViewAsType(source, R.id.self_signup_form_agree_terms_of_service,
          "field 'agreeTermsOfService'", CheckBox.class);

    // The terms link is bound only for its click handler and has no field in the activity, so
    // termsButtonView is the only reference to it.
    termsButtonView = Utils.findRequiredView(source, R.id.self_signup_terms_of_service, "method 'onClickTOS'");
    termsButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onClickTOS();
      }
    });
  }

  @Override
  public void unbind() {
    SelfSignupFormActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameField = null;
    target.lastNameField = null;
    target.emailLayout = null;
    target.emailField = null;
    target.firstNameLayout = null;
    target.lastNameLayout = null;
    target.phoneField = null;
    target.businessNameField = null;
    target.businessTypeGroup = null;
    target.backButton = null;
    target.confirmButton = null;
    target.agreeTermsOfService = null;

    // Removing the listeners stops these views from referring to the activity through the
    // anonymous listener classes.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    termsButtonView.setOnClickListener(null);
    termsButtonView = null;
  }
}
