/*
 * Connects a BasePlanDetailsFragment to an inflated view. The constructor finds each annotated
 * view by id, casts it to the field's type and stores it in the fragment. It also wires the select
 * and back buttons to onSelectPlan and onBack through ButterKnife's debouncing click listener.
 * unbind reverses this once, clearing the fragment's view fields and both click listeners. A
 * lookup throws if an id is absent from the source view or has the wrong type, naming the quoted
 * field or method in the message.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasePlanDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as cleared.
   */
  private BasePlanDetailsFragment target;

  /**
   * Kept only so unbind can remove its click listener; the back button has no field in the
   * fragment.
   */
  private View backButtonView;

  private View selectPlanButtonView;

  public BasePlanDetailsFragment_ViewBinding(final BasePlanDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.planNameTextView = Utils.findRequiredViewAsType(source, R.id.plan_details_name, "field 'planNameTextView'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.plan_details_price, "field 'price'", TextView.class);
    target.additionalDevicePrice = Utils.findRequiredViewAsType(source, R.id.plan_details_price_additional_device, "field 'additionalDevicePrice'", TextView.class);
    target.additionalDevicePrice2 = Utils.findRequiredViewAsType(source, R.id.plan_details_price_additional_device2, "field 'additionalDevicePrice2'", TextView.class);
    target.feature1 = Utils.findRequiredViewAsType(source, R.id.plan_details_feature1, "field 'feature1'", TextView.class);
    target.feature2 = Utils.findRequiredViewAsType(source, R.id.plan_details_feature2, "field 'feature2'", TextView.class);
    target.feature3 = Utils.findRequiredViewAsType(source, R.id.plan_details_feature3, "field 'feature3'", TextView.class);
    target.planDetailsListView = Utils.findRequiredViewAsType(source, R.id.plan_details_list_view, "field 'planDetailsListView'", ListView.class);
    // One lookup serves both the selectPlanButton field and the onSelectPlan click handler.
    view = Utils.findRequiredView(source, R.id.plan_details_select_plan_button, "field 'selectPlanButton' and method 'onSelectPlan'");
    target.selectPlanButton = Utils.castView(view, R.id.plan_details_select_plan_button, "field 'selectPlanButton'", TextViewButton.class);
    selectPlanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectPlan();
      }
    });
    view = Utils.findRequiredView(source, R.id.plan_details_back_button, "method 'onBack'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    BasePlanDetailsFragment target = this.target;
    // A second unbind call fails here rather than touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planNameTextView = null;
    target.price = null;
    target.additionalDevicePrice = null;
    target.additionalDevicePrice2 = null;
    target.feature1 = null;
    target.feature2 = null;
    target.feature3 = null;
    target.planDetailsListView = null;
    target.selectPlanButton = null;

    // Removing the listeners drops the anonymous listeners that capture the fragment, so these
    // views stop referencing it.
    selectPlanButtonView.setOnClickListener(null);
    selectPlanButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
