/*
 * Opens the plan selection screen directly with an Intent, after saving the NA_Prod server
 * environment. It then works the screen's plan list: the count, the second plan's title, that
 * plan's details dialog, and selecting the plan from it. The dialog is looked up by the
 * NavDialogFragment class's simple name as its tag, and selecting a plan is checked by that dialog
 * being gone.
 */
package com.talnorio.androidclient.ui.selfsignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NavDialogFragment;
import unnamed.ServerEnvironment;

/**
 * Plan selection: the plans of the production list, a plan's details, and choosing it. Nothing in
 * the app opens this screen yet, so the test opens it; its plan list is the production server's.
 */
@RunWith(RobolectricTestRunner.class)
public class FlavorPlanSelectionActivityTest {

    @Test
    public void plansAreListedAndOneIsChosenFromItsDetails() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Saved before the screen opens, so the plans it lists are the NA_Prod ones.
            ServerEnvironment.saveEnvironment(flow.app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.NA_Prod));
            FragmentActivity plans = (FragmentActivity) flow.open(new Intent(flow.app, FlavorPlanSelectionActivity.class));
            ListView list = plans.findViewById(R.id.plans_list_view);
            // The adapter holds four entries, and the one at index 1 is Starter.
            assertEquals(4, list.getAdapter().getCount());
            View starter = list.getAdapter().getView(1, null, list);
            assertEquals("Starter", ((TextView) starter.findViewById(R.id.plan_title_text_view)).getText().toString());

            starter.findViewById(R.id.plan_item_view_details_button).performClick();
            AppFlow.idle();
            // idle lets the fragment transaction run, and the dialog is then found under its
            // class's simple name.
            NavDialogFragment details = (NavDialogFragment) plans.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName());
            View detailsView = details.getView();
            assertEquals("Starter", ((TextView) detailsView.findViewById(R.id.plan_details_name)).getText().toString());

            detailsView.findViewById(R.id.plan_details_select_plan_button).performClick();
            AppFlow.idle();
            // Select plan dismisses the details dialog, so no fragment is left under that tag.
            assertNull(plans.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()));
        }
    }
}
