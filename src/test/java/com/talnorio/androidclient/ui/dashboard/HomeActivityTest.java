package com.talnorio.androidclient.ui.dashboard;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.common.WebActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.selfsignup.LockedDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.NetworkStatusFragment;
import unnamed.OfflineQueueManager;
import unnamed.PaymentSender;

/** The dashboard after sign-in: its cards, online orders, network status, privacy page and lock. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachCardOpensItsWorkArea() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            Object[][] cards = {{R.string.Register, RegisterActivity.class}, {R.string.Orders, OrdersActivity.class},
                    {R.string.Reports, ReportsActivity.class}, {R.string.BackOffice, BackOfficeActivity.class}};
            for (Object[] card : cards) {
                clickRow(home, R.id.home_recycler, home.getString((Integer) card[0]));
                Intent started = shadowOf(flow.app).getNextStartedActivity();
                assertEquals(((Class<?>) card[1]).getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void aLockedCardShowsTheLockedFeatureDialog() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Customers));
            assertNull(shadowOf(flow.app).getNextStartedActivity());
            Fragment locked = home.getSupportFragmentManager().findFragmentByTag(LockedDialogFragment.class.getSimpleName());
            TextView title = locked.getView().findViewById(R.id.up_sell_title_text_view);
            assertEquals(home.getString(R.string.FeatureLocked), title.getText().toString());
        }
    }

    @Test
    public void newOnlineOrdersShowTheirCountAndAlert() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject settings = flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings");
            JsonObject feature = new JsonObject();
            feature.addProperty("featureType", "ONLINE_ORDERING");
            feature.addProperty("isActive", true);
            settings.getAsJsonArray("premiumFeatures").add(feature);
            settings.getAsJsonObject("onlineOrderSettings").addProperty("onlineOrderEnabled", true);
            JsonObject alertSound = new JsonObject();
            alertSound.addProperty("paramName", "newOnlineOrdersAlert");
            alertSound.addProperty("paramValue", "2");
            settings.getAsJsonArray("generalSettings").add(alertSound);
            for (int i = 0; i < 2; i++) {
                JsonObject order = new JsonObject();
                order.addProperty("orderCategory", "ONLINE");
                order.addProperty("completionStatus", 1);
                flow.backend.store().put("orders", order, 5001);
            }
            Activity home = HomeFlow.home(flow);
            AppFlow.waitFor("the online orders", () -> home.findViewById(R.id.home_online_orders_count).getVisibility() == View.VISIBLE);
            assertEquals(String.format(home.getString(R.string.YouHaveNewOnlineOrders), 2), AppFlow.text(home, R.id.home_online_orders_count));
            assertTrue(dialogText(), dialogText().contains(home.getString(R.string.NewOnlineOrdersMsg)));
        }
    }

    @Test
    public void networkStatusShowsAFailedRequestAndClearsIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity home = (FragmentActivity) HomeFlow.home(flow);
            // a queued signature of a payment the server does not hold ends in the failed queue
            PaymentDetails payment = new PaymentDetails();
            payment.setId(999L);
            PaymentSender.queueSignatureReceipt(new OrderDetails(), payment, "signature");
            OfflineQueueManager queues = talnorio.getInstance().getMemoryTrimmer();
            AppFlow.waitFor("the refused request", () -> queues.getConnectionState() == OfflineQueueManager.ConnectionState.Disconnected);

            click(home, R.id.network_status_button);
            View status = home.getSupportFragmentManager().findFragmentByTag(NetworkStatusFragment.class.getSimpleName()).getView();
            ViewPager pages = status.findViewById(R.id.networkStatusPager);
            AppFlow.waitFor("the failed tab's clear button", () -> clearButton(pages) != null);
            clearButton(pages).performClick();
            AppFlow.waitFor("the cleared queue", () -> queues.getFailedTaskQueueCount() == 0);
        }
    }

    /** The clear button of the failed requests' page, once it shows. */
    private static View clearButton(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.network_offline_clear_button);
            if (button.getVisibility() == View.VISIBLE) return button;
        }
        return null;
    }

    @Test
    public void privacyLinkOpensThePolicyPage() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            click(home, R.id.home_privacy_policy);
            Intent page = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("extra_url").endsWith("/privacy"));
            flow.open(page);
        }
    }

    @Test
    public void inactivityLocksTheTerminal() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            home.onUserInteraction();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            flow.next(PinLoginActivity.class);
        }
    }
}
