/*
 * Abstract screen listing the plans a user can pick, parsed from a raw JSON resource chosen by the
 * server environment. onCreate reads an optional current plan name from the launching intent. With
 * a name, the screen works in upgrade mode: skip is hidden and the current plan's choose button is
 * disabled. Without one, skip picks the "FREE" tier. Each row can pick a plan directly or open
 * BasePlanDetailsFragment, whose EventBus events come back to the two @Subscribe handlers, and
 * every selection path ends in the onPlanSelected hook.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.plans.Plan;
import com.talnorio.androidclient.model.plans.Plans;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.NavDialogFragment;
import unnamed.PlanDetailsDismissedEvent;
import unnamed.PlanHolder;
import unnamed.ServerEnvironment;
import org.greenrobot.eventbus.Subscribe;
import unnamed.UiEnums;

public abstract class BasePlanSelectionActivity extends BaseActivity {
    @BindView(R.id.plans_list_view)
    ListView plansListView;

    @BindView(R.id.self_signup_current_plan_layout)
    LinearLayout currentPlanLayout;

    @BindView(R.id.self_signup_plan_back_button)
    ImageButton backButton;

    @BindView(R.id.self_signup_plan_skip_button)
    TextView skipButton;

    @BindView(R.id.self_signup_current_plan_textview)
    TextView currentPlanTextView;

    /**
     * Parsed once in onCreate; onSkip looks up the free tier in it.
     */
    private Plans plans;
    /**
     * Null or empty when the intent has no "currentPlan" extra; hasCurrentPlan treats both as no
     * plan.
     */
    private String currentPlanName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_signup_plan_selector);
        // Binding must follow setContentView, because the required-view lookups throw when the ids
        // are not yet in the layout.
        ButterKnife.bind(this);

        CurrentPlanIntent intent = new CurrentPlanIntent(getIntent());
        currentPlanName = intent.getCurrentPlan();

        if (hasCurrentPlan()) {
            // INVISIBLE rather than GONE keeps the skip button's space in the layout.
            skipButton.setVisibility(View.INVISIBLE);

            currentPlanTextView.setText(currentPlanName);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }

        plans = loadPlans();

        // The list shows whatever Plans.getVisiblePlans returns for the current plan name, which
        // may be null.
        plansListView.setAdapter(new PlanListAdapter(plans.getVisiblePlans(currentPlanName)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the loading state each time the activity starts, including when the user comes
        // back to it.
        setLoading(false);
    }

    /**
     * Maps the environment type to a plan file. NA_Prod and Beta read plans_prod, the DEV types
     * and STAGE1 read plans_dev, and any other type gives -1.
     */
    protected int getPlanResourceId() {
        ServerEnvironment environment = ServerEnvironment.getCurrent(this);
        switch (environment.environmentType) {
            case NA_Prod:
            case Beta:
                return R.raw.plans_prod;
            case DEV1:
            case DEV2:
            case DEV3:
            case DEV4:
            case STAGE1:
                return R.raw.plans_dev;
            default:
                return -1;
        }
    }

    private Plans loadPlans() {
        // Gson maps the JSON onto Plans. Closing the reader in finally also closes the raw
        // resource stream. A failure while closing is ignored, so it cannot replace the parse
        // result or the parse exception.
        InputStream is = getResources().openRawResource(getPlanResourceId());
        InputStreamReader reader = new InputStreamReader(is);
        try {
            return new Gson().fromJson(reader, Plans.class);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected boolean hasCurrentPlan() {
        // Example: an intent without the extra yields null, and an empty string counts the same,
        // so both give sign-up mode with the skip button visible.
        return currentPlanName != null && !currentPlanName.equals("");
    }

    public void showPlanDetails(Plan plan) {
        // The loading state set here is cleared by onPlanSelectedFromDetailsFragment or
        // onPlanDetailsDismissed, which handle the two events the details fragment posts.
        setLoading(true);

        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        // isUpgrade makes the details fragment label its select button "Upgrade".
        args.putBoolean("isUpgrade", hasCurrentPlan());

        NavDialogFragment dialogFragment = NavDialogFragment.create(UiEnums.ThemeMode.Dark, BasePlanDetailsFragment.class, args);
        dialogFragment.show(getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    /**
     * Receives the PlanHolder the details fragment posts on select; ThreadMode.MAIN delivers it on
     * the main thread, where views may be touched.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onPlanSelectedFromDetailsFragment(PlanHolder planHolder) {
        Plan plan = planHolder.getPlan();

        onPlanSelected(plan);

        setLoading(false);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onPlanDetailsDismissed(PlanDetailsDismissedEvent emptyEvent) {
        setLoading(false);
    }

    @OnClick(R.id.self_signup_plan_skip_button)
    public void onSkip() {
        // Skip is visible only when there is no current plan, and it picks whatever plan Plans
        // returns for tier "FREE".
        Plan plan = plans.getPlanByTier("FREE");

        onPlanSelected(plan);
    }

    @OnClick(R.id.self_signup_plan_back_button)
    public void onBack() {
        finish();
    }

    /**
     * Empty hook reached from a row's choose button, from skip and from the details fragment's
     * select event; subclasses supply what a choice does.
     */
    protected void onPlanSelected(Plan plan) {

    }

    /**
     * Builds one row per plan with choose and details buttons. Each button's lambda captures its
     * row position and looks up the plan in items when clicked.
     */
    class PlanListAdapter extends BaseAdapter {

        private final List<Plan> items;
        /**
         * Holds the last view returned for each position; its length, fixed at construction, is
         * the row count.
         */
        private final View[] itemViews;

        public PlanListAdapter(List<Plan> plans) {
            this.items = plans;
            itemViews = new View[plans.size()];
        }

        @Override
        public int getCount() {
            return itemViews.length;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, without reusing convertView.
            View layout = getLayoutInflater().inflate(R.layout.self_signup_plan_item, parent, false);

            TextView planTitle = layout.findViewById(R.id.plan_title_text_view);
            TextView planCurrency = layout.findViewById(R.id.plan_price_currency_text_view);
            TextView planPrice = layout.findViewById(R.id.plan_price_text_view);
            TextView planPricePeriod = layout.findViewById(R.id.plan_price_period_text_view);
            TextView plan_feature1 = layout.findViewById(R.id.plan_feature1);
            TextView plan_feature2 = layout.findViewById(R.id.plan_feature2);
            TextView plan_feature3 = layout.findViewById(R.id.plan_feature3);

            TextViewButton btn = layout.findViewById(R.id.plan_item_choose_plan_button);

            btn.setOnClickListener((View view) -> onChoosePlan(position, view));

            TextViewButton viewDetailsBtn = layout.findViewById(R.id.plan_item_view_details_button);
            viewDetailsBtn.setOnClickListener((View view) -> onViewDetails(position, view));

            // In upgrade mode, the row whose getPlan() equals the current plan name gets a
            // disabled choose button, and every other row reads Upgrade. The match uses getPlan(),
            // not the display name.
            if (hasCurrentPlan()) {
                if (currentPlanName.equals(items.get(position).getPlan())) {
                    btn.setEnabled(false);
                } else {
                    btn.setText(R.string.Upgrade);
                }
            }

            planTitle.setText(items.get(position).getName());
            planCurrency.setText(items.get(position).getCurrency());
            planPrice.setText(items.get(position).getPrice());
            planPricePeriod.setText(items.get(position).getPeriod());
            // Each plan needs at least three feature summary entries here.
            plan_feature1.setText(items.get(position).getFeatureSummary()[0]);
            plan_feature2.setText(items.get(position).getFeatureSummary()[1]);
            plan_feature3.setText(items.get(position).getFeatureSummary()[2]);

            itemViews[position] = layout;

            return layout;
        }

        private void onChoosePlan(int position, View btn) {
            Plan item = items.get(position);
            onPlanSelected(item);
        }

        private void onViewDetails(int position, View btn) {
            Plan plan = items.get(position);
            showPlanDetails(plan);
        }
    }

    /**
     * Wraps a copy of the launching intent so the "currentPlan" string extra can be read;
     * getCurrentPlan returns null when the extra is absent.
     */
    public static class CurrentPlanIntent extends Intent {
        CurrentPlanIntent(Intent i) {super(i);}

        String getCurrentPlan() { return getStringExtra("currentPlan"); }
    }
}
