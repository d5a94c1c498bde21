package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import unnamed.PrintingFlow;
import unnamed.AllOrdersFragment;
import unnamed.ClosedOrdersListFragment;
import unnamed.OnlineOrdersFragment;

/** The order lists, opened from Home: open orders, closed orders, returns and online orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    @Test
    public void ordersOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"port", "land"}) {
                RuntimeEnvironment.setQualifiers("+" + orientation);
                OrdersActivity orders = orders(flow, home);
                waitFor("the empty open orders", () -> tab(orders).findViewById(R.id.orders_list_no_order_layout) != null && tab(orders).findViewById(R.id.orders_list_no_order_layout).isShown());
                orders.finish();
                AppFlow.callsEnded();
            }
        }
    }

    @Test
    public void returnWithoutReceiptOpensTheRegisterInReturnMode() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            click(orders, R.id.orders_pager_close_text);
            assertTrue(orders.findViewById(R.id.orders_return_without_receipt_button).isShown());
            click(orders, R.id.orders_return_without_receipt_button);
            assertTrue(flow.started(RegisterActivity.class));
            OrderDetails order = talnorio.getInstance().getDataStore().getActiveOrder();
            assertEquals(OrderDetails.OrderMode.Return, order.getOrderMode());
            assertTrue(orders.isFinishing());
        }
    }

    @Test
    public void aNewOnlineOrderRingsTheAlertOnTheOrdersScreen() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            onlineOrders(flow);
            HomeFlow.settings(flow).getAsJsonArray("generalSettings").add(JsonParser.parseString("{paramName: newOnlineOrdersAlert, paramValue: '2'}"));
            Activity home = HomeFlow.home(flow);
            waitFor("the alert on Home", () -> AppFlow.dialogText().contains(home.getString(R.string.NewOnlineOrdersMsg)));
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            OrdersActivity orders = orders(flow, home);
            AppFlow.callsEnded();
            // an order placed online while the orders are open, found by the next poll two minutes on
            JsonObject next = order(flow, 9301, "W301", 0, "ONLINE_PAID", "Walt", "Web");
            next.addProperty("orderCategory", "ONLINE");
            next.addProperty("completionStatus", 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
            waitFor("the alert on the orders", () -> AppFlow.dialogText().contains(orders.getString(R.string.NewOnlineOrdersMsg)));
            waitFor("the count of new orders", () -> orders.findViewById(R.id.orders_online_orders_count).isShown());
            assertEquals("1", AppFlow.text(orders, R.id.orders_online_orders_count));
        }
    }

    /** Orders, opened from Home's card. */
    private static OrdersActivity orders(AppFlow flow, Activity home) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
        return flow.next(OrdersActivity.class);
    }

    /** Online ordering on for the store, with one new online order on the server; returns that order. */
    private static JsonObject onlineOrders(AppFlow flow) {
        HomeFlow.feature(flow, "ONLINE_ORDERING");
        HomeFlow.settings(flow).getAsJsonObject("onlineOrderSettings").addProperty("onlineOrderEnabled", true);
        JsonObject order = order(flow, 9300, "W300", 0, "ONLINE_PAID", "Wendy", "Web");
        order.addProperty("orderCategory", "ONLINE");
        order.addProperty("completionStatus", 1);
        order.addProperty("estimatedReadyTime", Store.date(System.currentTimeMillis() + 20 * 60_000, null));
        return order;
    }

    /** An order of one espresso as the server keeps it. */
    private static JsonObject order(AppFlow flow, long id, String code, long owner, String status, String first, String last) {
        String now = Store.date(System.currentTimeMillis() - (id % 100) * 60_000, null);
        JsonObject order = JsonParser.parseString("{orderCategory: REGULAR, orderType: 'Dine In', orderTypeId: 8001, numGuests: 2,"
                + " orderAmount: 2.71, orderSubTotal: 2.5, taxAmount: 0.21, note: '', tableNo: '',"
                + " orderDetails: [{id: " + (id * 10) + ", productId: 4001, name: Espresso, productName: Espresso, price: 2.5, quantity: 1, categoryId: 3001}]}")
                .getAsJsonObject();
        order.addProperty("id", id);
        order.addProperty("transactionCode", code);
        order.addProperty("orderStatus", status);
        order.addProperty("createdBy", owner);
        order.addProperty("ownedBy", owner);
        order.addProperty("customerFirstName", first);
        order.addProperty("customerLastName", last);
        order.addProperty("orderCreationTime", now);
        order.addProperty("orderModificationTime", now);
        if (!status.equals("OPEN")) order.addProperty("orderClosedOn", now);
        return flow.backend.store().put("orders", order, 5001);
    }

    /** Picks a row of the popup list shown last. */
    private static void choose(int row) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_listview);
        list.performItemClick(list.getChildCount() > row ? list.getChildAt(row) : null, row, row);
        AppFlow.idle();
    }

    /** Whether the order list, laid out, shows the text. */
    private static boolean listShows(OrdersActivity orders, String text) {
        RecyclerView list = tab(orders).findViewById(R.id.orders_list_recyclerview);
        if (list == null || !list.isShown()) return false;
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        return find(list, text);
    }

    /** The view of the tab shown. */
    private static View tab(OrdersActivity orders) {
        Class<?> type = new Class<?>[] {AllOrdersFragment.class, ClosedOrdersListFragment.class, OnlineOrdersFragment.class}
                [talnorio.getInstance().getDataStore().getCurrentTab().ordinal()];
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        return new View(orders);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
