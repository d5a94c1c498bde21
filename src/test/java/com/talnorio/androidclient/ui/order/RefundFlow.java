package com.talnorio.androidclient.ui.order;

import static unnamed.PrintingFlow.printed;
import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.payment.PaymentTendersTest;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.Store;

import unnamed.ClosedOrdersListFragment;
import unnamed.ServerEnvironment;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;

/**
 * Reaches a closed order as a user does for the refund tests: the owner signs in to Home (which loads
 * the menu), the products are tapped on the register and paid on the payment screen, then the sale
 * is opened from Orders' closed tab.
 */
public final class RefundFlow implements AutoCloseable {
    public final AppFlow app;
    public Activity home;
    /** The register that the last order was taken on. */
    private RegisterActivity register;
    /** The order type picked in the register's header before paying; null keeps the store's default. */
    public String orderType;

    public RefundFlow() throws Exception {
        this(backend -> {});
    }

    /** With what the store holds on the server before the owner signs in (another employee ...). */
    public RefundFlow(java.util.function.Consumer<backend.Backend> held) throws Exception {
        app = new AppFlow();
        held.accept(app.backend);
        SignedInStore.putTerminalData(ServerEnvironment.getCustomServerUrl(app.app));
        home = HomeFlow.home(app);
        // the store's one terminal id, which the app claims once the sign-in has loaded the terminal data
        SignedInStore.waitFor(() -> "T1001".equals(TerminalId.INSTANCE.getTerminalId()), "the terminal id");
    }

    /** Locks the terminal from Home and signs in with another employee's PIN: their Home. */
    public void signInAs(String pin) {
        click(home, R.id.home_logout);
        Activity lock = app.nextAmong(PinLoginActivity.class);
        AppFlow.callsEnded();
        AppFlow.enterPin(lock, pin);
        click(lock, R.id.calc_signin);
        home = app.nextAmong(HomeActivity.class);
    }

    @Override
    public void close() {
        // the queued calls (payments, refunds) go to this test's backend, not the next one's
        waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getOfflineQueueManager().hasPendingTasks());
        app.close();
    }

    /** A card sale of the given menu products, one each, paid on the payment screen with the reader's card. */
    public OrderDetails cardSale(long... productIds) throws Exception {
        return sale(R.id.payment_selection_type_credit_button, productIds);
    }

    /** A cash sale of the given menu products, paid on the payment screen with $20.00 and change given. */
    public OrderDetails cashSale(long... productIds) throws Exception {
        return sale(R.id.payment_selection_type_cash_button, productIds);
    }

    private OrderDetails sale(int tender, long... productIds) throws Exception {
        PaymentActivity pay = pay(productIds);
        OrderDetails order = talnorio.getInstance().getOrderManager().getActiveOrder();
        click(pay, tender);
        if (tender == R.id.payment_selection_type_cash_button) {
            PaymentEditText amount = pay.findViewById(R.id.payment_selection_tender_amount_edit_text);
            amount.clearAmount();
            for (String key : new String[] {"2", "0", "00"}) amount.appendDigit(key);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the change screen", () -> pay.findViewById(R.id.cash_back_issue_text_view) != null);
            click(pay, R.id.cash_back_issue_text_view);
        } else {
            click(pay, R.id.payment_selection_pay_button);
            // the reader that an earlier card payment of this process connected takes the card at once
            waitFor("the app to wait for a reader, or the receipt options", () -> SignedInStore.readerAwaited() || shown(pay, ReceiptOptionsFragment.class) != null);
            if (SignedInStore.readerAwaited()) SignedInStore.attachReader();
        }
        waitFor("the receipt options", () -> shown(pay, ReceiptOptionsFragment.class) != null);
        click(pay, R.id.receipt_options_skip_button);
        AppFlow.callsEnded();
        waitFor("the payment screen to finish", pay::isFinishing);
        // the register, its order paid, left with Back for Home
        register.onBackPressed();
        waitFor("the register to close", register::isFinishing);
        // the app's queue has sent the sale, so Orders lists it as the server keeps it (the payment is
        // queued on the app's single thread, so the queue can be empty before it is added)
        waitFor("the sale's payment on the server", () -> !payments(order, "SALE").isEmpty());
        waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getOfflineQueueManager().hasPendingTasks());
        return order;
    }

    /** Home > Register, the given menu products tapped on the order, one each, then Pay: the payment screen. */
    public PaymentActivity pay(long... productIds) {
        register = RegisterFlow.register(app, home);
        for (long id : productIds) {
            JsonObject product = app.backend.store().get("products", id, 5001);
            // a product of another category than the one shown: its category's tile first (portrait's Categories tab)
            if (!RegisterFlow.texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview)).contains(Store.str(product, "name"))) {
                click(register, R.id.fragment_menu_tab_categories_view);
                RegisterFlow.tapMenu(register, Store.str(app.backend.store().get("categories", Store.lng(product, "categoryId"), 5001), "name"));
            }
            RegisterFlow.tapMenu(register, Store.str(product, "name"));
        }
        if (orderType != null) {
            click(register, R.id.order_restaurant_header_ordertype_layout);
            android.widget.ListView types = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.popup_listview_listview);
            for (int i = 0; i < types.getAdapter().getCount(); i++) {
                if (orderType.equals(types.getAdapter().getItem(i))) types.performItemClick(null, i, i);
            }
        }
        return PaymentTendersTest.pay(app, register);
    }

    /** Home > Orders > Closed > the order's row: the closed order's screen. */
    public ClosedOrderActivity closedOrder(OrderDetails order) {
        View list = shown(closedOrders(), ClosedOrdersListFragment.class).getView();
        // the list shows once the app has handled the server's answer
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.orders_list_recyclerview);
        waitFor("the order's row", () -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1280, 2400);
            return AppFlow.find(rows, order.getTransactionCode()) != null;
        });
        clickRow(list, R.id.orders_list_recyclerview, order.getTransactionCode());
        return app.next(ClosedOrderActivity.class);
    }

    /** Home > Orders > Closed, once the app's queue has sent what it holds: the orders screen on its closed tab, its list come. */
    public OrdersActivity closedOrders() {
        waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getOfflineQueueManager().hasPendingTasks());
        clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
        OrdersActivity orders = app.next(OrdersActivity.class);
        click(orders, R.id.orders_pager_close_text);
        AppFlow.callsEnded();
        return orders;
    }

    /** Taps the closed order screen's Next once it is enabled, as a user can. */
    public void next(ClosedOrderActivity screen) {
        View header = screen.findViewById(R.id.closed_order_nav_header);
        waitFor("Next to be enabled", () -> AppFlow.find(header, screen.getString(R.string.Next)).isEnabled());
        AppFlow.clickText(header, screen.getString(R.string.Next));
    }

    /** The order's payments of the given transaction type on the server. */
    public List<JsonObject> payments(OrderDetails order, String type) {
        return app.backend.store().list("payments", 5001, p -> Store.lng(p, "orderId") == order.getId() && type.equals(Store.str(p, "transactionType")));
    }

    /** A receipt printer set up as the printer settings do, its paper a fresh folder. */
    public static File receiptPrinter() throws IOException {
        File paper = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", paper.getPath());
        PrintingFlow.addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        return paper;
    }


    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return (T) f;
        }
        return null;
    }
}
