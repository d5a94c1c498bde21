package com.talnorio.androidclient.ui.dashboard;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.customer.CustomersActivity;
import com.talnorio.androidclient.ui.dashboard.tutorial.TutorialActivity;
import com.talnorio.androidclient.ui.employee.EmployeesActivity;
import com.talnorio.androidclient.ui.inventory.InventoryActivity;
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.settings.SettingsActivity;
import com.talnorio.androidclient.ui.settlement.SettlementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NavDialogFragment;

/** The back office, opened from Home's card, opens each of its tools for a store with every feature. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeActivityTest {

    @Test
    public void eachToolOpens() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject settings = flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings");
            for (String type : new String[] {"CUSTOMERS", "GIFTCARD", "BASIC_PRODUCTS", "EMPLOYEES"}) {
                JsonObject feature = new JsonObject();
                feature.addProperty("featureType", type);
                feature.addProperty("isActive", true);
                settings.getAsJsonArray("premiumFeatures").add(feature);
            }
            Activity home = HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.BackOffice));
            FragmentActivity office = (FragmentActivity) flow.next(BackOfficeActivity.class);
            Object[][] tools = {{R.string.Settlement, SettlementActivity.class}, {R.string.Customers, CustomersActivity.class},
                    {R.string.Menu, EditMenuActivity.class}, {R.string.Inventory, InventoryActivity.class},
                    {R.string.Employees, EmployeesActivity.class}, {R.string.Settings, SettingsActivity.class},
                    {R.string.Help, TutorialActivity.class}};
            for (Object[] tool : tools) {
                clickRow(office, R.id.back_office_navigation_recycler, office.getString((Integer) tool[0]));
                Intent started = shadowOf(flow.app).getNextStartedActivity();
                assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
            }
            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.TimeSheets));
            Intent reports = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(ReportsActivity.class.getName(), reports.getComponent().getClassName());
            assertEquals(ReportsActivity.ReportType.TimeSheet.ordinal(), reports.getIntExtra("report", -1));

            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.GiftCard));
            assertTrue(office.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()).isAdded());
        }
    }
}
