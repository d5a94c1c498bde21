/*
 * Binds BasePlanSelectionActivity's annotated fields to views found by id in the source view. It
 * routes back and skip clicks, through debouncing listeners, to onBack and onSkip. A missing or
 * mistyped view makes the constructor throw, naming the quoted field or method. unbind may run
 * once: it clears those fields and both listeners, and a second call throws.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasePlanSelectionActivity_ViewBinding implements Unbinder {
  private BasePlanSelectionActivity target;

  private View backButtonView;

  private View skipButtonView;

  public BasePlanSelectionActivity_ViewBinding(final BasePlanSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    target.plansListView = Utils.findRequiredViewAsType(source, R.id.plans_list_view, "field 'plansListView'", ListView.class);
    target.currentPlanLayout = Utils.findRequiredViewAsType(source, R.id.self_signup_current_plan_layout, "field 'currentPlanLayout'", LinearLayout.class);
    // The back and skip buttons each fill a field and receive a click handler from a single
    // lookup.
    view = Utils.findRequiredView(source, R.id.self_signup_plan_back_button, "field 'backButton' and method 'onBack'");
    target.backButton = Utils.castView(view, R.id.self_signup_plan_back_button, "field 'backButton'", ImageButton.class);
    // Kept so unbind can detach the listener, which holds a reference to the activity.
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.self_signup_plan_skip_button, "field 'skipButton' and method 'onSkip'");
    target.skipButton = Utils.castView(view, R.id.self_signup_plan_skip_button, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip();
      }
    });
    target.currentPlanTextView = Utils.findRequiredViewAsType(source, R.id.self_signup_current_plan_textview, "field 'currentPlanTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BasePlanSelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.plansListView = null;
    target.currentPlanLayout = null;
    target.backButton = null;
    target.skipButton = null;
    target.currentPlanTextView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
