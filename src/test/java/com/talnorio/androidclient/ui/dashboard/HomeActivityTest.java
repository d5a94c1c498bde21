/*
 * Drives the dashboard (Home) under Robolectric, each test opening its own AppFlow in
 * try-with-resources so the flow is closed when the test ends. HomeFlow first changes the seed
 * merchant's settings on the server, such as premium features or online-order settings, and only
 * then reaches Home. Each test then taps a card row, the network status button or the privacy
 * link, and checks one of three results: the intent that was started, the dialog or fragment that
 * shows, or the state of the app's offline queue manager. Two private helpers walk view trees:
 * texts collects the labels on the card rows, and clearButton finds the visible clear button in
 * the network status pager.
 */
package com.talnorio.androidclient.ui.dashboard;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.common.WebActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.selfsignup.LockedDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.NetworkStatusFragment;
import unnamed.OfflineQueueManager;
import unnamed.OnlineStatusFragment;
import unnamed.PaymentSender;

/** The dashboard after sign-in: its cards, online orders, network status and privacy page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachCardOpensItsWorkArea() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The feature is granted before HomeFlow.home, so the Home that signs in already sees
            // it; the Cash drawer card is tapped last below.
            HomeFlow.feature(flow, "CASH_DRAWER");
            Activity home = HomeFlow.home(flow);
            // Each row pairs a card's label resource with the activity class its tap must start,
            // and the loop recovers both with casts, so a wrongly typed entry fails with
            // ClassCastException at run time.
            Object[][] cards = {{R.string.Register, RegisterActivity.class}, {R.string.Orders, OrdersActivity.class},
                    {R.string.Reports, ReportsActivity.class}, {R.string.BackOffice, BackOfficeActivity.class}};
            for (Object[] card : cards) {
                clickRow(home, R.id.home_recycler, home.getString((Integer) card[0]));
                // getNextStartedActivity removes and returns the oldest started intent not yet
                // read, so each pass reads the intent its own tap started; a tap that starts
                // nothing gives null and the next line throws.
                Intent started = shadowOf(flow.app).getNextStartedActivity();
                assertEquals(((Class<?>) card[1]).getName(), started.getComponent().getClassName());
            }
            // the cash drawer asks for its set-up first, while the store doesn't manage drawers
            clickRow(home, R.id.home_recycler, home.getString(R.string.CashDrawer));
            // Only containment is checked, so other text in the same alert does not fail the test.
            assertTrue(dialogText().contains(home.getString(R.string.CashDrawerSetupAlert)));
        }
    }

    @Test
    public void aCashierSeesOnlyTheCardsOfTheRole() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The cashier is added on the server before the PIN screen opens; the PIN entered
            // below is the one this test expects to sign that cashier in.
            AppFlow.addCashier(flow.backend, "Casey", "Cashier");

            Activity pin = flow.pinScreen();
            AppFlow.enterPin(pin, "222222");
            click(pin, R.id.calc_signin);
            Activity home = flow.nextAmong(HomeActivity.class);
            RecyclerView cards = home.findViewById(R.id.home_recycler);
            // RecyclerView creates row views only during layout, so the list is measured and laid
            // out by hand at a fixed 1280 by 2400 pixels; any card below that height would have no
            // view and would be missing from the string.
            cards.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1280, 2400);
            StringBuilder names = new StringBuilder();
            // texts walks each row depth first and appends the text of every non-empty TextView,
            // so the string follows the on-screen order of the cards.
            for (int i = 0; i < cards.getChildCount(); i++) texts(cards.getChildAt(i), names);
            // The trailing comma matches the one texts writes after the last label: labels A, B,
            // C, D give "A,B,C,D,". A Reports card, or any extra text in a row, would make the
            // strings differ.
            assertEquals(String.join(",", home.getString(R.string.Register), home.getString(R.string.Orders),
                    home.getString(R.string.Customers), home.getString(R.string.BackOffice)) + ",", names.toString());
        }
    }

    @Test
    public void aLockedCardShowsTheLockedFeatureDialog() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Customers));
            // Customers is tapped without its premium feature granted; a null here shows the tap
            // started no activity and only showed the dialog.
            assertNull(shadowOf(flow.app).getNextStartedActivity());
            // The dialog is found by the simple name of its class used as its tag; under any other
            // tag this gives null and the next line throws.
            Fragment locked = home.getSupportFragmentManager().findFragmentByTag(LockedDialogFragment.class.getSimpleName());
            TextView title = locked.getView().findViewById(R.id.up_sell_title_text_view);
            assertEquals(home.getString(R.string.FeatureLocked), title.getText().toString());
            locked.getView().findViewById(R.id.up_sell_close_button).performClick();
            // idle runs the dismissal posted to the main looper, so isAdded is read only after the
            // dialog has closed.
            AppFlow.idle();
            assertFalse(locked.isAdded());
        }
    }

    /** Android ends the app's process while the locked feature dialog shows: Home comes back from its saved state with the dialog, which closes. */
    @Test
    public void theLockedFeatureDialogComesBackWithHomeAfterTheProcessEnds() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Customers));
            // Android stops Home and keeps its state; Home is made again from that state in a new process
            Bundle state = new Bundle();
            // Pause, stop, then save is the order Android follows before it ends a stopped
            // process, and the fragment manager writes the showing dialog fragment into the bundle
            // at the save step.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
            // setup(state) creates a second HomeActivity from the same intent and the saved bundle
            // and takes it through to resumed, so its fragment manager rebuilds the locked dialog
            // under the same tag.
            ActivityController<HomeActivity> restored = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state);
            Fragment locked = restored.get().getSupportFragmentManager().findFragmentByTag(LockedDialogFragment.class.getSimpleName());
            TextView title = locked.getView().findViewById(R.id.up_sell_title_text_view);
            assertEquals(home.getString(R.string.FeatureLocked), title.getText().toString());
            locked.getView().findViewById(R.id.up_sell_close_button).performClick();
            AppFlow.idle();
            assertFalse(locked.isAdded());
            // The restored activity was built outside the flow, so the test pauses, stops and
            // destroys it itself.
            restored.pause().stop().destroy();
        }
    }

    @Test
    public void newOnlineOrdersShowTheirCountAndAlert() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "ONLINE_ORDERING");
            JsonObject settings = HomeFlow.settings(flow);
            settings.getAsJsonObject("onlineOrderSettings").addProperty("onlineOrderEnabled", true);
            // The alert setting is added to generalSettings as a name and value pair with the
            // value '2', while the flag that turns online ordering on sits in onlineOrderSettings.
            settings.getAsJsonArray("generalSettings").add(JsonParser.parseString("{paramName: newOnlineOrdersAlert, paramValue: '2'}"));
            for (int i = 0; i < 2; i++) {
                // Two online orders with completionStatus 1 are stored, which is the count the
                // text must show below.
                flow.backend.store().put("orders", JsonParser.parseString("{orderCategory: ONLINE, completionStatus: 1}").getAsJsonObject(), 5001);
            }
            Activity home = HomeFlow.home(flow);
            // Visibility is polled because the count arrives from a background poll after Home
            // opens.
            AppFlow.waitFor("the online orders", () -> home.findViewById(R.id.home_online_orders_count).getVisibility() == View.VISIBLE);
            // the poll's answer posts the count, then the alert, each to the main thread
            AppFlow.waitFor("the new orders' alert", () -> dialogText().contains(home.getString(R.string.NewOnlineOrdersMsg)));
            // The format resource is filled with 2, and the view's text must match the result
            // exactly.
            assertEquals(String.format(home.getString(R.string.YouHaveNewOnlineOrders), 2), AppFlow.text(home, R.id.home_online_orders_count));
            // dialogText is passed as the failure message, so a failing run prints what the dialog
            // showed.
            assertTrue(dialogText(), dialogText().contains(home.getString(R.string.NewOnlineOrdersMsg)));
        }
    }

    @Test
    public void networkStatusShowsAFailedRequestAndClearsIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            click(home, R.id.network_status_button);
            DialogFragment online = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(OnlineStatusFragment.class.getSimpleName());
            TextView since = online.getDialog().findViewById(R.id.network_online_date);
            // The resource formatted with an empty argument is the fixed part of the text, so only
            // the prefix is compared and the time that follows may vary.
            assertTrue(since.getText().toString(), since.getText().toString().startsWith(home.getString(R.string.NetworkStatusOnlineSince, "")));
            online.dismiss();

            // a queued signature of a payment the server does not hold ends in the failed queue
            PaymentDetails payment = new PaymentDetails();
            payment.setId(999L);
            // Payment id 999 is one the server does not hold, so the queued signature receipt is
            // refused.
            PaymentSender.queueSignatureReceipt(new OrderDetails(), payment, "signature");
            OfflineQueueManager queues = talnorio.getInstance().getOfflineQueueManager();
            // The state turning Disconnected is how the test tells that the refused request has
            // reached the failed queue.
            AppFlow.waitFor("the refused request", () -> queues.getConnectionState() == OfflineQueueManager.ConnectionState.Disconnected);

            click(home, R.id.network_status_button);
            // With a failed request queued, the same button now shows NetworkStatusFragment and
            // its pager instead of OnlineStatusFragment.
            View status = home.getSupportFragmentManager().findFragmentByTag(NetworkStatusFragment.class.getSimpleName()).getView();
            ViewPager pages = status.findViewById(R.id.networkStatusPager);
            // clearButton gives null until some page's button is visible, so it is polled and not
            // read at once.
            AppFlow.waitFor("the failed tab's clear button", () -> clearButton(pages) != null);
            clearButton(pages).performClick();
            // The count reaching zero shows that the clear reached the queue manager itself and
            // not just the screen.
            AppFlow.waitFor("the cleared queue", () -> queues.getFailedTaskQueueCount() == 0);

            // the cleared queue still takes the next refused request
            PaymentSender.queueSignatureReceipt(new OrderDetails(), payment, "signature");
            // The count going from 0 to 1 shows that the failed queue still takes new entries
            // after the clear.
            AppFlow.waitFor("the next refused request", () -> queues.getFailedTaskQueueCount() == 1);
        }
    }

    /** The texts that the view shows, each followed by a comma. */
    private static void texts(View view, StringBuilder into) {
        // length() skips empty TextViews, so blank labels add no stray commas; buttons are
        // TextViews and count too.
        if (view instanceof TextView && ((TextView) view).length() > 0) into.append(((TextView) view).getText()).append(',');
        // The instanceof check sits in the loop condition, so the recursion stops at once on a
        // view that is not a ViewGroup, and children are visited in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
    }

    /** The clear button of the failed requests' page, once it shows. */
    private static View clearButton(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.network_offline_clear_button);
            // The first page whose clear button is visible is returned; pages where it is hidden
            // are passed over.
            if (button.getVisibility() == View.VISIBLE) return button;
        }
        // Returning null keeps the test's waitFor polling.
        return null;
    }

    @Test
    public void privacyLinkOpensThePolicyPage() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            click(home, R.id.home_privacy_policy);
            Intent page = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            // Only the suffix is checked, so the host part of the URL may be anything.
            assertTrue(page.getStringExtra("extra_url").endsWith("/privacy"));
            // The same intent is handed to flow.open, so the page activity is also started from
            // it.
            flow.open(page);
        }
    }
}
