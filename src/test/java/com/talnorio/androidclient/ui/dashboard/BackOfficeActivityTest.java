/*
 * Opens the back office from Home and checks where each of its tools leads: most start an
 * activity, Time sheets starts reports of one type, and Gift card opens a dialog. The two Help
 * tests go through the private helpers help and article. help opens the article list and waits for
 * it to load, and article taps one title and returns the data that the page's WebView was given.
 */
package com.talnorio.androidclient.ui.dashboard;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.common.WebActivity;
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

/** The back office, opened from Home's card: each of its tools for a store with every feature, and help. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeActivityTest {

    /**
     * The four features are turned on before Home opens, so that the back office lists every tool
     * being checked.
     */
    @Test
    public void eachToolOpens() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            for (String type : new String[] {"CUSTOMERS", "GIFTCARD", "BASIC_PRODUCTS", "EMPLOYEES"}) HomeFlow.feature(flow, type);
            Activity home = HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.BackOffice));
            FragmentActivity office = (FragmentActivity) flow.next(BackOfficeActivity.class);
            Object[][] tools = {{R.string.Settlement, SettlementActivity.class}, {R.string.Customers, CustomersActivity.class},
                    {R.string.Menu, EditMenuActivity.class}, {R.string.Inventory, InventoryActivity.class},
                    {R.string.Employees, EmployeesActivity.class}, {R.string.Settings, SettingsActivity.class},
                    {R.string.Help, TutorialActivity.class}};
            for (Object[] tool : tools) {
                clickRow(office, R.id.back_office_navigation_recycler, office.getString((Integer) tool[0]));
                // getNextStartedActivity takes the next started intent off Robolectric's queue, so
                // each pass checks only the intent that its own tap started.
                Intent started = shadowOf(flow.app).getNextStartedActivity();
                assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
            }
            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.TimeSheets));
            Intent reports = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(ReportsActivity.class.getName(), reports.getComponent().getClassName());
            // The report extra must equal the ordinal of TimeSheet; the default of -1 makes a
            // missing extra fail.
            assertEquals(ReportsActivity.ReportType.TimeSheet.ordinal(), reports.getIntExtra("report", -1));

            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.GiftCard));
            // Gift card opens a NavDialogFragment in the back office instead of starting an
            // activity.
            assertTrue(office.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()).isAdded());
        }
    }

    @Test
    public void helpListsTheArticlesAndOpensOne() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity help = help(flow);
            // Two articles are listed with no articles seeded by this test.
            assertEquals(2, ((RecyclerView) help.findViewById(R.id.help_activity_recycler)).getAdapter().getItemCount());
            assertTrue(article(flow, help, "Clocking in and out").contains("Enter your PIN on the PIN pad"));
        }
    }

    @Test
    public void helpOpensAnArticleWithAnAsideAndNoLink() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // An article with id 1 is merged into helpArticles, with a body that has an aside and
            // no link.
            flow.backend.store().merge("helpArticles", com.google.gson.JsonParser.parseString(
                    "{id: 1, body: '<h1>Taking your first payment</h1><aside>Attach the card reader first.</aside>'}").getAsJsonObject(), 0);
            // The aside must reach the page unchanged, tags included.
            assertTrue(article(flow, help(flow), "Taking your first payment").contains("<aside>Attach the card reader first.</aside>"));
        }
    }

    /** Opens Help from Home through Back office and waits for its articles. */
    private static Activity help(AppFlow flow) throws Exception {
        Activity home = HomeFlow.home(flow);
        HomeFlow.backOffice(flow, home, R.string.Help);
        Activity help = flow.next(TutorialActivity.class);
        RecyclerView articles = help.findViewById(R.id.help_activity_recycler);
        // The list has an adapter only once the articles have arrived, which is what the wait
        // checks.
        AppFlow.waitFor("the help articles", () -> articles.getAdapter() != null);
        return help;
    }

    /** Taps an article on Help and returns the text that its page loads. */
    private static String article(AppFlow flow, Activity help, String title) throws Exception {
        clickRow(help, R.id.help_activity_recycler, title);
        Activity page = flow.next(WebActivity.class);
        // The WebView is the first child of the first child of the content view, so any change to
        // the page's layout breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The shadow records the last loadData call, and its data is the HTML the page was given.
        return shadowOf(web).getLastLoadData().data;
    }
}
