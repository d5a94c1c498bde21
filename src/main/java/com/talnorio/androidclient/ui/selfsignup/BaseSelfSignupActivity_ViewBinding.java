/*
 * Binds BaseSelfSignupActivity's title, description, sign-in button, pager and debug view by id.
 * It wires sign-in and sign-up clicks, through debouncing listeners, to onSigninClicked and
 * onSignUpClicked. A lookup throws when a view is missing or of the wrong type. unbind works once,
 * clearing the fields and both listeners, and a second call throws.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.DebugView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseSelfSignupActivity_ViewBinding implements Unbinder {
  private BaseSelfSignupActivity target;

  private View signUpButtonView;

  private View signInButtonView;

  public BaseSelfSignupActivity_ViewBinding(final BaseSelfSignupActivity target, View source) {
    this.target = target;

    View view;
    target.benefitTitle = Utils.findRequiredViewAsType(source, R.id.self_signup_benefits_title, "field 'benefitTitle'", TextView.class);
    target.benefitDescription = Utils.findRequiredViewAsType(source, R.id.self_signup_benefits_description, "field 'benefitDescription'", TextView.class);
    // A single lookup fills signInButton and attaches its click handler.
    view = Utils.findRequiredView(source, R.id.self_signup_signin_button, "field 'signInButton' and method 'onSigninClicked'");
    target.signInButton = Utils.castView(view, R.id.self_signup_signin_button, "field 'signInButton'", Button.class);
    signInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSigninClicked();
      }
    });
    target.benefitsViewPager = Utils.findRequiredViewAsType(source, R.id.self_signup_benefits_viewpager, "field 'benefitsViewPager'", ViewPager.class);
    target.debugView = Utils.findRequiredViewAsType(source, R.id.self_signup_debug_view, "field 'debugView'", DebugView.class);
    // The sign-up button has no field, so its view is kept only for unbind.
    view = Utils.findRequiredView(source, R.id.self_signup_signup_button, "method 'onSignUpClicked'");
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignUpClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseSelfSignupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.benefitTitle = null;
    target.benefitDescription = null;
    target.signInButton = null;
    target.benefitsViewPager = null;
    target.debugView = null;

    // Detaching the listeners drops their captured reference to the activity.
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
  }
}
