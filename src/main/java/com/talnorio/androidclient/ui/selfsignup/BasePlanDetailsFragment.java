/*
 * Dialog fragment that shows one plan taken from its arguments: name, price, optional
 * additional-device pricing, two or three summary lines and a list of feature details.
 * BasePlanSelectionActivity.showPlanDetails supplies the "plan" and "isUpgrade" arguments. Each of
 * its two buttons dismisses the dialog and then posts an EventBus event. Back posts a
 * PlanDetailsDismissedEvent and select posts a PlanHolder carrying the plan, and
 * BasePlanSelectionActivity has a handler for each.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.plans.Plan;
import com.talnorio.androidclient.ui.common.TextViewButton;

import org.greenrobot.eventbus.EventBus;
import unnamed.PlanDetailsDismissedEvent;
import unnamed.PlanHolder;
import unnamed.SizedDialogFragment;

public class BasePlanDetailsFragment extends SizedDialogFragment {
    @BindView(R.id.plan_details_name)
    TextView planNameTextView;

    @BindView(R.id.plan_details_price)
    TextView price;

    @BindView(R.id.plan_details_price_additional_device)
    TextView additionalDevicePrice;

    @BindView(R.id.plan_details_price_additional_device2)
    TextView additionalDevicePrice2;

    @BindView(R.id.plan_details_feature1)
    TextView feature1;

    @BindView(R.id.plan_details_feature2)
    TextView feature2;

    @BindView(R.id.plan_details_feature3)
    TextView feature3;

    @BindView(R.id.plan_details_list_view)
    ListView planDetailsListView;

    @BindView(R.id.plan_details_select_plan_button)
    TextViewButton selectPlanButton;

    /**
     * Set in onViewCreated and read later by the list adapter and onSelectPlan, so those work only
     * after the view has been created.
     */
    protected Plan plan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plan_details_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle arguments = getArguments();

        // Requires arguments holding a Serializable Plan under "plan"; a missing bundle or key
        // fails on the lines below.
        this.plan = (Plan) arguments.getSerializable("plan");
        boolean isUpgrade = arguments.getBoolean("isUpgrade");

        planNameTextView.setText(this.plan.getName());
        price.setText("$" + this.plan.getPrice());

        // A device limit equal to 1 hides both additional-device views; any other value, for
        // example 5, shows the per-device price after a dollar sign.
        if (this.plan.getDeviceLimit().compareTo(1) != 0) {
            additionalDevicePrice.setText("$" + this.plan.getPriceAdditionalDevice());
        } else {
            additionalDevicePrice.setVisibility(View.GONE);
            additionalDevicePrice2.setVisibility(View.GONE);
        }

        // The summary must hold at least two entries; a third is shown only when present,
        // otherwise feature3 keeps its layout text.
        feature1.setText(this.plan.getDetailSummary()[0]);
        feature2.setText(this.plan.getDetailSummary()[1]);

        if (this.plan.getDetailSummary().length > 2) {
            feature3.setText(this.plan.getDetailSummary()[2]);
        }

        if (isUpgrade) {
            selectPlanButton.setText("Upgrade");
        }

        // There is one row per getFeatureDetails() entry, and the array is read again on each
        // call. A fresh row is inflated every time, without reusing convertView.
        planDetailsListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return plan.getFeatureDetails().length;
            }

            @Override
            public Object getItem(int i) {
                return plan.getFeatureDetails()[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.plan_detail_feature_text, parent, false);

                TextView feature = view.findViewById(R.id.plan_detail_feature_text_view);
                feature.setText(plan.getFeatureDetails()[position]);

                return view;
            }
        });
    }

    @OnClick(R.id.plan_details_back_button)
    public void onBack() {
        // After dismissing, the event lets BasePlanSelectionActivity clear the loading state it
        // set in showPlanDetails.
        dismiss();

        EventBus.getDefault().post(new PlanDetailsDismissedEvent());
    }

    @OnClick(R.id.plan_details_select_plan_button)
    public void onSelectPlan() {
        dismiss();

        // Carries the plan read in onViewCreated; BasePlanSelectionActivity's handler unwraps it
        // and passes it to onPlanSelected.
        EventBus.getDefault().post(new PlanHolder(plan));
    }
}
