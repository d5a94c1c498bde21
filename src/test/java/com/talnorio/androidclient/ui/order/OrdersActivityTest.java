/*
 * Drives the Orders screen under Robolectric the way a user would, against the test backend's
 * store for store 5001. Each test seeds orders and settings with order and onlineOrders, opens
 * Home, then reaches Orders from Home's card through the orders helper. The tests then check what
 * the lists show, or what the server's copy of an order holds after a tap. The tab helper finds
 * the fragment of the tab that the order manager reports as current. listShows lays out that tab's
 * list at a fixed size and searches its text views, so it serves as the poll in most waitFor
 * calls.
 */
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
        // Home is opened once, and each orientation then opens its own Orders screen from that
        // same Home.
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"port", "land"}) {
                // The leading "+" adds the qualifier to the current configuration instead of
                // replacing the whole qualifier string.
                RuntimeEnvironment.setQualifiers("+" + orientation);
                OrdersActivity orders = orders(flow, home);
                // tab can return a bare placeholder view before the fragment has a view, and that
                // view's findViewById gives null, so the null check has to come before isShown.
                waitFor("the empty open orders", () -> tab(orders).findViewById(R.id.orders_list_no_order_layout) != null && tab(orders).findViewById(R.id.orders_list_no_order_layout).isShown());
                orders.finish();
                // The next orientation starts only after the calls of this one have ended.
                AppFlow.callsEnded();
            }
        }
    }

    @Test
    public void openOrdersAreFilteredSearchedAndReopenedOnTheRegister() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A100 is owned by employee 7001 and B200 by 7002, so the two orders fall on opposite
            // sides of the owner's filter.
            order(flow, 9101, "A100", 7001, "OPEN", "Ann", "Able");
            order(flow, 9102, "B200", 7002, "OPEN", "Ben", "Baker");
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            waitFor("both open orders", () -> listShows(orders, "A100") && listShows(orders, "B200"));

            // the owner's filter: only the orders of the signed-in employee
            click(orders, R.id.orders_filter_button);
            // Row 0 of the filter popup is the owner's filter, and the test expects it to keep
            // only A100.
            choose(0);
            waitFor("the owner's order alone", () -> listShows(orders, "A100") && !listShows(orders, "B200"));
            click(orders, R.id.orders_filter_button);
            // Row 1 brings back all the orders, so the search that follows runs over both of them
            // and not just the filtered one.
            choose(1);

            // search by the customer's name
            click(orders, R.id.orders_search_button);
            // search_src_text is the text field inside the search view, the one the keyboard types
            // into.
            EditText search = orders.findViewById(R.id.orders_search_view).findViewById(R.id.search_src_text);
            // The query is lower case while the stored name is "Baker", so a match here shows that
            // the search ignores case.
            search.setText("baker");
            // This stands in for pressing the keyboard's search key, which submits the query; idle
            // then runs the main looper tasks it posted.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppFlow.idle();
            waitFor("the found order alone", () -> listShows(orders, "B200") && !listShows(orders, "A100"));

            // Tapping the row reopens the order, and the register that starts carries it as the
            // order manager's active order.
            clickRow(tab(orders), R.id.orders_list_recyclerview, "B200");
            waitFor("the register", () -> flow.started(RegisterActivity.class));
            assertEquals(9102L, (long) talnorio.getInstance().getOrderManager().getActiveOrder().getId());
            assertEquals("B200", talnorio.getInstance().getOrderManager().getActiveOrder().getTransactionCode());
        }
    }

    @Test
    public void closedOrdersLoadTheirNextPageAtTheEndOfTheList() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            // seeded once Home is up, a second before the Closed tab asks: the business day turning at 04:00 in between (Home's
            // sign-in takes seconds) would leave them in the day before, so within 5 s of the turn the seeding waits for it
            long toTurn = java.time.Duration.between(java.time.LocalDateTime.now(), businessDayStart().plusDays(1)).toMillis();
            if (toTurn < 5_000) Thread.sleep(toTurn + 100);
            // This seeds 31 paid orders, ids 9200 to 9230 and codes C200 to C230. Each is dated id
            // % 100 seconds back, so C200 is the newest and C230, 30 s back, is the oldest, which
            // the test expects only on the next page.
            for (int i = 0; i < 31; i++) order(flow, 9200 + i, "C" + (200 + i), 7001, "PAID", "Cy", "Closed");
            OrdersActivity orders = orders(flow, home);
            click(orders, R.id.orders_pager_close_text);
            waitFor("the first page", () -> listShows(orders, "C200"));
            // True here means the first page did not hold all 31 orders.
            assertTrue(talnorio.getInstance().getOrderManager().hasMoreClosedOrders());
            RecyclerView list = tab(orders).findViewById(R.id.orders_list_recyclerview);
            // a short list, scrolled to its end as a finger does, until the next page shows there
            int row = list.getChildAt(1).getHeight();
            waitFor("the next page", () -> {
                // On each poll the list is made three rows tall and scrolled far past its end.
                // Once the next page has arrived, that scroll binds its last rows and C230 can be
                // found.
                list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3 * row, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1280, 3 * row);
                list.scrollBy(0, 100 * row);
                return find(list, "C230");
            });
            // a search of one letter: the app asks for two
            click(orders, R.id.orders_search_button);
            EditText search = orders.findViewById(R.id.orders_search_view).findViewById(R.id.search_src_text);
            // A single letter is below the two characters the app requires, so it answers with its
            // minimum-length message and not with a search.
            search.setText("C");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppFlow.idle();
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(orders.getString(R.string.ErrorSearchMinimumCharactersMessage)));
        }
    }

    @Test
    public void returnWithoutReceiptOpensTheRegisterInReturnMode() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            // The return-without-receipt button belongs to the Closed tab, so the test switches to
            // that tab first.
            click(orders, R.id.orders_pager_close_text);
            assertTrue(orders.findViewById(R.id.orders_return_without_receipt_button).isShown());
            click(orders, R.id.orders_return_without_receipt_button);
            // The register starts straight from the click, with an empty order in Return mode, and
            // Orders finishes.
            assertTrue(flow.started(RegisterActivity.class));
            OrderDetails order = talnorio.getInstance().getOrderManager().getActiveOrder();
            assertEquals(OrderDetails.OrderMode.Return, order.getOrderMode());
            assertTrue(orders.isFinishing());
        }
    }

    /** The Online tab's order W300 tapped: the view of the online order's dialog. */
    private static View onlineOrderDialog(OrdersActivity orders) {
        // W300 is the online order that onlineOrders seeds; it appears only on the Online tab.
        click(orders, R.id.orders_pager_online_text);
        waitFor("the online order", () -> listShows(orders, "W300"));
        clickRow(tab(orders), R.id.orders_list_recyclerview, "W300");
        // The dialog is a fragment, found by its tag, and its buttons appear once its view has
        // been built.
        waitFor("the online order's dialog", () -> orders.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") != null);
        return orders.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
    }

    @Test
    public void onlineOrderIsAcceptedFromItsTab() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The order is seeded before Home opens. Its returned object is polled below for the
            // completionStatus that the server records.
            JsonObject order = onlineOrders(flow);
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            View dialog = onlineOrderDialog(orders);
            waitFor("its accept button", () -> dialog.findViewById(R.id.online_order_accept_button) != null);
            dialog.findViewById(R.id.online_order_accept_button).performClick();
            // The server keeps the status as the ordinal of the app's OnlineOrderStatus, which is
            // why it is compared by ordinal.
            waitFor("the accepted order", () -> Store.lng(order, "completionStatus") == OrderDetails.OnlineOrderStatus.Accepted.ordinal());
        }
    }

    @Test
    public void onlineOrderIsRejectedWithAReason() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject order = onlineOrders(flow);
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            View dialog = onlineOrderDialog(orders);
            waitFor("its reject button", () -> dialog.findViewById(R.id.online_order_reject_button) != null);
            dialog.findViewById(R.id.online_order_reject_button).performClick();
            AppFlow.idle();
            waitFor("the reasons", () -> dialog.findViewById(R.id.reject_online_order_reject_button) != null);
            // no reason chosen: the app asks for one
            dialog.findViewById(R.id.reject_online_order_reject_button).performClick();
            AppFlow.idle();
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(orders.getString(R.string.PleaseSelectReasonForRejection)));
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The row is matched by the reason's text, and the server is then expected to hold 2
            // as the reject reason.
            clickRow(dialog, R.id.reject_online_order_recycler_view, orders.getString(R.string.CanNotReachCustomer));
            ((TextView) dialog.findViewById(R.id.reject_online_order_additional_info_edit)).setText("Closed early");
            dialog.findViewById(R.id.reject_online_order_reject_button).performClick();
            waitFor("the rejected order", () -> Store.lng(order, "completionStatus") == OrderDetails.OnlineOrderStatus.Rejected.ordinal());
            assertEquals(2, Store.lng(order, "rejectReason"));
            assertEquals("Closed early", Store.str(order, "additionalRejectInfo"));
        }
    }

    @Test
    public void onlineOrdersGetADelay() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            onlineOrders(flow);
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            click(orders, R.id.orders_pager_online_text);
            // The delay button opens a popup list, and its second row, picked by choose(1), is
            // confirmed with the positive button.
            click(orders, R.id.add_delay_button);
            choose(1);
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            JsonObject settings = HomeFlow.settings(flow).getAsJsonObject("onlineOrderSettings");
            // The settings reach the server asynchronously, so the test waits for the delayTime
            // entry before checking that its value is 00:15:00.
            waitFor("the delay on the server", () -> settings.toString().contains("\"delayTime\""));
            assertTrue(settings.toString(), settings.toString().contains("\"paramValue\":\"00:15:00\""));
            waitFor("the delay button selected", () -> orders.findViewById(R.id.add_delay_button).isSelected());
        }
    }

    @Test
    public void onlineOrderIsAcceptedAndSentToTheKitchen() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            AppFlow flow = printing.ui;
            // A kitchen printer with allCategory true, stored for store 5001, so the Espresso in
            // W300 is sent to it.
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: TM-U220, ipAddress: '127.0.0.1',"
                    + " macAddress: '00:00:00:00:00:01', allCategory: true}").getAsJsonObject(), 5001);
            JsonObject order = onlineOrders(flow);
            OrdersActivity orders = orders(flow, HomeFlow.home(flow));
            View dialog = onlineOrderDialog(orders);
            waitFor("its send button", () -> dialog.findViewById(R.id.online_order_send_button) != null);
            // Send both accepts the order and prints it, and the printed kitchen ticket is
            // expected to name W300.
            dialog.findViewById(R.id.online_order_send_button).performClick();
            waitFor("the accepted order", () -> Store.lng(order, "completionStatus") == OrderDetails.OnlineOrderStatus.Accepted.ordinal());
            assertTrue(printing.waitForPrinted("Espresso").contains("W300"));
        }
    }

    /** A store that never saved the notify-when-ready setting: its accepted online order is marked ready from the register. */
    @Test
    public void anOnlineOrderIsMarkedReadyWhereNoNotifySettingWasSaved() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            onlineOrders(flow);
            // The order is read again from the store on each call, so every poll sees the server's
            // current status.
            java.util.function.LongSupplier status = () -> Store.lng(flow.backend.store().get("orders", 9300, 5001), "completionStatus");
            Activity home = HomeFlow.home(flow);
            // Landscape is set before Orders opens, so Orders and the register that it starts are
            // created with it.
            RuntimeEnvironment.setQualifiers("land");
            OrdersActivity orders = orders(flow, home);
            View dialog = onlineOrderDialog(orders);
            waitFor("its accept button", () -> dialog.findViewById(R.id.online_order_accept_button) != null);
            dialog.findViewById(R.id.online_order_accept_button).performClick();
            waitFor("the accepted order", () -> status.getAsLong() == OrderDetails.OnlineOrderStatus.Accepted.ordinal());
            waitFor("the accepted order on the list", () -> listShows(orders, "W300"));
            // Tapping the accepted order opens it on the register, where the ready button shows in
            // the order's header.
            clickRow(tab(orders), R.id.orders_list_recyclerview, "W300");
            RegisterActivity register = flow.next(RegisterActivity.class);
            waitFor("the ready button", () -> register.findViewById(R.id.order_restaurant_sort_header_ready_layout) != null
                    && register.findViewById(R.id.order_restaurant_sort_header_ready_layout).getVisibility() == View.VISIBLE);
            click(register, R.id.order_restaurant_sort_header_ready_layout);
            waitFor("the ready order", () -> status.getAsLong() == OrderDetails.OnlineOrderStatus.Ready.ordinal());
        }
    }

    @Test
    public void anOnlineOrderAcceptedAndSentStaysReadyOnceMarkedReady() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            AppFlow flow = printing.ui;
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: TM-U220, ipAddress: '127.0.0.1',"
                    + " macAddress: '00:00:00:00:00:01', allCategory: true}").getAsJsonObject(), 5001);
            onlineOrders(flow);
            java.util.function.LongSupplier status = () -> Store.lng(flow.backend.store().get("orders", 9300, 5001), "completionStatus");
            // This adds the notify-when-ready setting, so marking the order ready asks how to tell
            // the customer.
            HomeFlow.settings(flow).getAsJsonObject("onlineOrderSettings").getAsJsonArray("settings")
                    .add(JsonParser.parseString("{paramName: send_notif_when_order_ready, paramValue: '1'}"));
            Activity home = HomeFlow.home(flow);
            RuntimeEnvironment.setQualifiers("land");
            OrdersActivity orders = orders(flow, home);
            View dialog = onlineOrderDialog(orders);
            waitFor("its send button", () -> dialog.findViewById(R.id.online_order_send_button) != null);
            dialog.findViewById(R.id.online_order_send_button).performClick();
            waitFor("the accepted order", () -> status.getAsLong() == OrderDetails.OnlineOrderStatus.Accepted.ordinal());
            assertTrue(printing.waitForPrinted("Espresso").contains("W300"));

            waitFor("the accepted order on the list", () -> listShows(orders, "W300"));
            clickRow(tab(orders), R.id.orders_list_recyclerview, "W300");
            RegisterActivity register = flow.next(RegisterActivity.class);
            waitFor("the ready button", () -> register.findViewById(R.id.order_restaurant_sort_header_ready_layout) != null
                    && register.findViewById(R.id.order_restaurant_sort_header_ready_layout).getVisibility() == View.VISIBLE);
            click(register, R.id.order_restaurant_sort_header_ready_layout);
            androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The Send Email button is matched by its text on whichever of the three dialog
            // buttons carries it, so the test does not depend on its position.
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                if (ask.getButton(which) != null && register.getString(R.string.SendEmail).contentEquals(ask.getButton(which).getText())) ask.getButton(which).performClick();
            }
            // Exactly one READY notice must reach the email address that onlineOrders set on the
            // order.
            waitFor("the customer's notice", () -> flow.backend.store().list("notifications", 5001,
                    n -> "READY".equals(Store.str(n, "kind")) && "wendy@example.com".equals(Store.str(n, "to"))).size() == 1);
            // The test waits for the queue to empty before the status check, so the final status
            // on the server reflects every queued call.
            waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getOfflineQueueManager().hasPendingTasks());
            AppFlow.callsEnded();
            assertEquals(OrderDetails.OnlineOrderStatus.Ready.ordinal(), status.getAsLong());
        }
    }

    @Test
    public void aNewOnlineOrderRingsTheAlertOnTheOrdersScreen() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            onlineOrders(flow);
            // With the new-online-orders alert set, Home announces W300 as soon as it opens, and
            // that alert is dismissed before Orders is opened.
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
            // This advances the main looper's clock by two minutes, which runs the poll scheduled
            // in that span.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
            waitFor("the alert on the orders", () -> AppFlow.dialogText().contains(orders.getString(R.string.NewOnlineOrdersMsg)));
            waitFor("the count of new orders", () -> orders.findViewById(R.id.orders_online_orders_count).isShown());
            assertEquals("1", AppFlow.text(orders, R.id.orders_online_orders_count));
        }
    }

    /** Orders, opened from Home's card. */
    private static OrdersActivity orders(AppFlow flow, Activity home) {
        // The Home row is matched by the Orders label, and next returns the activity that the tap
        // starts.
        clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
        return flow.next(OrdersActivity.class);
    }

    /** Online ordering on for the store, with one new online order on the server; returns that order. */
    private static JsonObject onlineOrders(AppFlow flow) {
        HomeFlow.feature(flow, "ONLINE_ORDERING");
        // The ONLINE_ORDERING feature and this setting are applied before Home loads them.
        HomeFlow.settings(flow).getAsJsonObject("onlineOrderSettings").addProperty("onlineOrderEnabled", true);
        // The owner is 0 and the status is ONLINE_PAID. completionStatus 1 is the state that the
        // accept and reject tests move on from.
        JsonObject order = order(flow, 9300, "W300", 0, "ONLINE_PAID", "Wendy", "Web");
        order.addProperty("orderCategory", "ONLINE");
        order.addProperty("completionStatus", 1);
        // placed on the store's web page by a customer who left a phone number
        order.addProperty("customerEmail", "wendy@example.com");
        // put returns the stored customer with its id, which links the order to that customer.
        order.addProperty("customerId", flow.backend.store().put("customers", JsonParser.parseString(
                "{firstName: Wendy, lastName: Web, phoneNumber: '5550123', email: 'wendy@example.com'}").getAsJsonObject(), 5001).get("id").getAsLong());
        // paid by card on that page
        flow.backend.store().put("payments", JsonParser.parseString("{orderId: 9300, paymentType: CCRD, transactionType: SALE, paymentAmount: 2.71,"
                + " tipAmount: 0, paymentStatus: SUCCESS, processorTransactionCode: 'W-9300'}").getAsJsonObject(), 5001);
        // The ready time is 20 minutes ahead, that is 20 × 60,000 = 1,200,000 ms from now.
        order.addProperty("estimatedReadyTime", Store.date(System.currentTimeMillis() + 20 * 60_000, null));
        return order;
    }

    /** The start of the business day the Closed tab lists: today's close hour (04:00, the store setting none), yesterday's before it. */
    private static java.time.LocalDateTime businessDayStart() {
        // Four hours are subtracted before taking the date, so times before 04:00 belong to the
        // day before. At 02:30, for example, this gives yesterday's 04:00; at 10:00 it gives
        // today's 04:00.
        return java.time.LocalDateTime.now().minusHours(4).toLocalDate().atTime(4, 0);
    }

    /** An order of one espresso as the server keeps it. */
    private static JsonObject order(AppFlow flow, long id, String code, long owner, String status, String first, String last) {
        // a second apart back from now: the Closed tab lists a restaurant's business day only, from its start to the next one's,
        // so in that day's first half minute back from 04:00:30 instead
        long latest = Math.max(System.currentTimeMillis(), businessDayStart().plusSeconds(30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        String now = Store.date(latest - (id % 100) * 1_000, null);
        // Gson's lenient parsing accepts the unquoted keys and values. The one line item's id is
        // id × 10, so 9101 gets 91010.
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
        // Only orders that are not OPEN get a closed time.
        if (!status.equals("OPEN")) order.addProperty("orderClosedOn", now);
        // The order is stored for store 5001, and put returns the stored object.
        return flow.backend.store().put("orders", order, 5001);
    }

    /** Picks a row of the popup list shown last. */
    private static void choose(int row) {
        // This is the latest popup window that the shadow application recorded, and its list view.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_listview);
        // The row's view is passed only if that row has been laid out, otherwise null. The row
        // index is also passed as the item id.
        list.performItemClick(list.getChildCount() > row ? list.getChildAt(row) : null, row, row);
        AppFlow.idle();
    }

    /** Whether the order list, laid out, shows the text. */
    private static boolean listShows(OrdersActivity orders, String text) {
        RecyclerView list = tab(orders).findViewById(R.id.orders_list_recyclerview);
        // A missing or hidden list counts as not showing the text, so waitFor polls it again.
        if (list == null || !list.isShown()) return false;
        // A fixed 1280 × 2400 layout makes the list bind as many rows as fit in that height. Rows
        // below that height are never bound and are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        return find(list, text);
    }

    /** The view of the tab shown. */
    private static View tab(OrdersActivity orders) {
        // The array follows the ordinals of the current tab: 0 is all orders, 1 is closed and 2 is
        // online.
        Class<?> type = new Class<?>[] {AllOrdersFragment.class, ClosedOrdersListFragment.class, OnlineOrdersFragment.class}
                [talnorio.getInstance().getOrderManager().getCurrentTab().ordinal()];
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        // This placeholder has no children or ids, so searches in it fail and findViewById on it
        // gives null until the tab's fragment has a view.
        return new View(orders);
    }

    /**
     * Searches depth-first for a text view whose text contains the given text, even as part of a
     * longer string.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
