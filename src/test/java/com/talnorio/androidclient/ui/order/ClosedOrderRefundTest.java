/*
 * Drives the app under Robolectric through a sale's closed order screen, covering refunds,
 * exchanges, store credit, payment cancellation, reprints, a later tip and changes to the order's
 * header. Each test opens a RefundFlow in try-with-resources, so the flow is closed when the test
 * ends. The test makes a cash or card sale, opens its closed order and taps through the screens.
 * Results are read back as JSON from the backend store's payments, orders, store credits,
 * customers and card transactions, and from the receipt printer's paper. Refunds and server writes
 * finish after the taps return, so waitFor polls for each screen or record before any assertion
 * reads it.
 */
package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;
import com.talnorio.androidclient.ui.refunds.ExchangeItemsActivity;
import com.talnorio.androidclient.ui.refunds.RefundItemsCompleteFragment;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.ui.common.EditTextWithLabel;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import backend.Store;
import unnamed.AdminPinVoidDialog;
import unnamed.PrintManager;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;
import unnamed.CancelPaymentsCompleteFragment;
import unnamed.ClosedOrdersListFragment;
import unnamed.StoreCreditReceiptFragment;

/** Jobs on a sale's closed order screen: refunds and cancellations, receipts, a tip afterwards, its server and customer. */
@RunWith(RobolectricTestRunner.class)
public class ClosedOrderRefundTest {

    /** All items of a cash sale back as cash. */
    @Test
    public void refundAllItems() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_refund_button);
            // The complete fragment appears inside the same ClosedOrderActivity, so the test polls
            // for that fragment rather than for a new activity.
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);

            // Exactly one refund is expected; a second would mean the refund reached the server
            // twice.
            List<JsonObject> refunds = flow.payments(sale, "REFUND");
            assertEquals(1, refunds.size());
            // Amounts are compared with compareTo because BigDecimal.equals also compares scale,
            // and 4.06 would not equal 4.060.
            assertEquals(0, Store.dec(flow.payments(sale, "SALE").get(0), "paymentAmount").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            // FULL follows from every item having been selected with Select all.
            assertEquals("FULL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }

    /** A cashier without the refund right: Return items asks for the admin PIN; given it, the items are refunded. */
    @Test
    public void aCashierRefundsWithTheAdminPin() throws Exception {
        // The lambda receives the flow's backend and adds the cashier there, before the test's own
        // steps run.
        try (RefundFlow flow = new RefundFlow(backend -> {
            AppFlow.addCashier(backend, "Casey", "Cashier");
        })) {
            // The sale below is made, and its return started, under this cashier's sign-in rather
            // than the flow's default one.
            flow.signInAs("222222");
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_return_items_button);
            // The PIN dialog is a fragment tagged with its class's simple name, and its view holds
            // the PIN field and the Done button.
            View dialog = screen.getSupportFragmentManager().findFragmentByTag(AdminPinVoidDialog.class.getSimpleName()).getView();
            ((TextView) dialog.findViewById(R.id.admin_pin_pin_edit)).setText("123456");
            AppFlow.clickText(dialog, screen.getString(R.string.Done));
            // Once Done accepts the PIN, the item selection proceeds the same way returnAllItems
            // does.
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            click(screen, R.id.refund_items_refund_button);
            // Only the server's refundStatus is checked here, so the test waits for the refund
            // record rather than for the complete screen.
            waitFor("the refund on the server", () -> !flow.payments(sale, "REFUND").isEmpty());
            assertEquals("FULL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }

    /** One item of two, chosen by its row, back as cash: the refund is that item's amount with its tax. */
    @Test
    public void refundOneItem() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            // Two items are sold, and only the Espresso row is tapped below, so the refund covers
            // a single item.
            OrderDetails sale = flow.cashSale(4001L, 4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_return_items_button);
            RegisterFlow.tapOrderItem(screen, "Espresso");
            flow.next(screen);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            // The complete screen and the server record are awaited separately, because the screen
            // can show before the server holds the refund.
            waitFor("the refund on the server", () -> !flow.payments(sale, "REFUND").isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> refunds = flow.payments(sale, "REFUND");
            assertEquals(1, refunds.size());
            // 2.71 is the Espresso with its tax, about two thirds of the 4.06 that the Latte sale
            // in the other tests totals.
            assertEquals(0, new BigDecimal("2.71").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            // PARTIAL, because one of the two items was not returned.
            assertEquals("PARTIAL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }

    /**
     * Orders' return without receipt: a Latte entered on the register, Pay, then its money back as cash;
     * Orders > Closed then lists the closed orders, the sale made before it among them.
     */
    @Test
    public void returnWithoutReceipt() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4001L);
            // Reaches the order list through the home screen's row labelled Orders.
            AppFlow.clickRow(flow.home, R.id.home_recycler, flow.home.getString(R.string.Orders));
            OrdersActivity orders = flow.app.next(OrdersActivity.class);
            // Return without receipt opens a register that has no sale behind it, and whatever is
            // entered there is what gets returned.
            click(orders, R.id.orders_return_without_receipt_button);
            RegisterActivity register = flow.app.next(RegisterActivity.class);
            RegisterFlow.tapMenu(register, "Latte");
            RegisterFlow.tapPay(register);
            // Pay on this register leads to the closed order screen's refund choices instead of a
            // payment screen.
            ClosedOrderActivity screen = flow.app.next(ClosedOrderActivity.class);
            click(screen, R.id.refund_items_cash_back_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            // The return has its own order, not the earlier sale, so flow.payments(sale, ...)
            // would miss it, and the store's payments are searched by transaction type instead.
            waitFor("the refund on the server", () -> !flow.app.backend.store().list("payments", 5001, p -> "REFUND".equals(Store.str(p, "transactionType"))).isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> refunds = flow.app.backend.store().list("payments", 5001, p -> "REFUND".equals(Store.str(p, "transactionType")));
            assertEquals(1, refunds.size());
            // 4.06 is the Latte's 3.75 plus tax, the same total that the printed bill shows.
            assertEquals(0, new BigDecimal("4.06").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            // Exactly one stored order has the refund's orderId, which ties the refund to an order
            // on the server.
            assertEquals(1, flow.app.backend.store().list("orders", 5001, o -> Store.lng(o, "id") == Store.lng(refunds.get(0), "orderId")).size());
            // sorted by closed date, the sale shows (the return too, unless the device's own closed sales, which
            // the app reads beside the server's list, land after that list and replace it)
            View list = RefundFlow.shown(flow.closedOrders(), ClosedOrdersListFragment.class).getView();
            // Waiting on the sale's code alone keeps the check true whichever of the two closed
            // lists is shown last.
            waitFor("the closed orders listed", () -> RegisterFlow.texts(list).contains(sale.getTransactionCode()));
        }
    }

    /**
     * Exchange: the Latte returned, an Espresso taken on the register, the difference back as cash; the
     * rest becomes the exchange's store credit, which pays the Espresso.
     */
    @Test
    public void exchange() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            // Exchange opens the register for the replacement items instead of paying money back.
            click(screen, R.id.refund_items_exchange_button);
            RegisterActivity register = flow.app.next(RegisterActivity.class);
            RegisterFlow.tapMenu(register, "Espresso");
            RegisterFlow.tapPay(register);
            ExchangeItemsActivity exchange = flow.app.next(ExchangeItemsActivity.class);
            // ($1.35) is the 4.06 returned less the 2.71 Espresso, in parentheses as money owed to
            // the customer.
            assertEquals("($1.35)", AppFlow.text(exchange, R.id.exchange_items_amount_text_view));
            click(exchange, R.id.exchange_items_cash_back_button);
            // Cash back finishes the exchange screen, and a PaymentActivity follows it to settle
            // the Espresso.
            waitFor("the exchange to finish", exchange::isFinishing);
            PaymentActivity pay = flow.app.next(PaymentActivity.class);
            waitFor("the receipt options", () -> RefundFlow.shown(pay, ReceiptOptionsFragment.class) != null);
            // The receipt options are skipped, and the store credit's SALE payment is then awaited
            // on the server.
            click(pay, R.id.receipt_options_skip_button);
            waitFor("the Espresso paid by the store credit", () -> !flow.app.backend.store().list("payments", 5001,
                    p -> "SALE".equals(Store.str(p, "transactionType")) && "STORECRT".equals(Store.str(p, "paymentType"))).isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> cash = flow.payments(sale, "REFUND");
            // The sale's refunds are narrowed to cash ones, so the next line reads the cash back
            // part.
            cash.removeIf(p -> !"CASH".equals(Store.str(p, "paymentType")));
            assertEquals(0, new BigDecimal("1.35").compareTo(Store.dec(cash.get(0), "paymentAmount")));
            // Issued 2.71, which is 4.06 less the 1.35 cash, with a balance of 0: the credit was
            // spent whole on the 2.71 Espresso.
            JsonObject credit = flow.app.backend.store().list("storecredits", 5001, c -> true).get(0);
            assertEquals(0, new BigDecimal("2.71").compareTo(Store.dec(credit, "issuedAmount")));
            assertEquals(0, BigDecimal.ZERO.compareTo(Store.dec(credit, "balance")));
        }
    }

    /** An exchange of a Take Out sale: the register's new order is a Take Out order too. */
    @Test
    public void anExchangeKeepsTheSaleOrderType() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            // Set before the sale is made, so the exchange's register can be checked for the same
            // type.
            flow.orderType = "Take Out";
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_exchange_button);
            RegisterActivity register = flow.app.next(RegisterActivity.class);
            assertEquals("Take Out", AppFlow.text(register, R.id.order_restaurant_header_ordertype_text));
        }
    }

    /** The items back as store credit with no customer: the credit's code on the screen, on the server and on the receipt, printed once. */
    @Test
    public void storeCreditWithItsCode() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            // The paper file is taken before the refund, so the credit receipt printed later can
            // be read from it.
            File paper = RefundFlow.receiptPrinter();
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            // Store credit is chosen without adding a customer, and Next then issues the credit.
            click(screen, R.id.refund_items_store_credit_button);
            flow.next(screen);
            waitFor("the store credit receipt", () -> RefundFlow.shown(screen, StoreCreditReceiptFragment.class) != null);

            JsonObject credit = flow.app.backend.store().list("storecredits", 5001, c -> true).get(0);
            // The credit's balance equals the sale's whole payment, since every item came back.
            assertEquals(0, Store.dec(flow.payments(sale, "SALE").get(0), "paymentAmount").compareTo(Store.dec(credit, "balance")));
            String code = Store.str(credit, "barCode");
            assertTrue(AppFlow.text(screen, R.id.refund_store_credit_receipt_store_credit_number_text_view).contains(code));
            // Finding the code on paper shows that the receipt was printed at least once.
            waitFor("the printed store credit receipt", () -> PrintingFlow.printed(paper).contains(code));

            // leaving the app and coming back to the receipt prints it no second time
            String printed = printedAll(paper);
            AppFlow.leaveAndReturn();
            // Identical paper before and after leaving shows that the return to the app printed
            // nothing more.
            assertEquals(printed, printedAll(paper));
        }
    }

    /**
     * Waits until the print queue is empty and no job is current before reading the paper, so a
     * job still printing cannot add to it after the comparison.
     */
    private static String printedAll(File paper) {
        PrintingFlow.waitFor("the print queue to finish", () -> PrintManager.INSTANCE.getQueue().isEmpty() && !PrintManager.INSTANCE.hasCurrentJob());
        return PrintingFlow.printed(paper);
    }

    /**
     * The items back as store credit for a new customer added there with a name and a phone number: the
     * customer is saved subscribed to marketing, as the form's checked box says, and the credit is theirs.
     */
    @Test
    public void storeCreditForANewCustomer() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_store_credit_button);
            // Add opens the compact customer form as a dialog, reached through the latest dialog's
            // decor view.
            click(screen, R.id.store_credit_add_customer_add_button);
            View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((TextView) form.findViewById(R.id.edit_customer_compact_first_name_edit_text)).setText("Lee");
            ((TextView) form.findViewById(R.id.edit_customer_compact_last_name_edit_text)).setText("Park");
            ((TextView) form.findViewById(R.id.edit_customer_compact_phone_edit_text)).setText("5550123");
            AppFlow.clickText(form, screen.getString(R.string.Save));
            // The customer is found by last name, since its id is only known once the server has
            // saved it.
            waitFor("the customer saved", () -> !flow.app.backend.store().list("customers", 5001, c -> "Park".equals(Store.str(c, "lastName"))).isEmpty());
            JsonObject customer = flow.app.backend.store().list("customers", 5001, c -> "Park".equals(Store.str(c, "lastName"))).get(0);
            // An isUnsubscribed of 0 is the subscribed state that the form's checked box gives.
            assertEquals(0, customer.get("isUnsubscribed").getAsInt());
            AppFlow.callsEnded();
            flow.next(screen);
            waitFor("the store credit receipt", () -> RefundFlow.shown(screen, StoreCreditReceiptFragment.class) != null);
            // The credit issued after Next belongs to the saved customer, matched by id.
            assertEquals(Store.lng(customer, "id"), Store.lng(flow.app.backend.store().list("storecredits", 5001, c -> true).get(0), "customerId"));
        }
    }

    /** Refund payments, all: the card payment is voided at the card service and cancelled on the server. */
    @Test
    public void cancelTheCardPayment() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cardSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            // Refund payments acts on the sale's payments rather than on its items.
            click(screen, R.id.closed_order_refund_payments_button);
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            click(screen, R.id.cancel_payments_refund_button);
            waitFor("the cancellation to complete", () -> RefundFlow.shown(screen, CancelPaymentsCompleteFragment.class) != null);

            JsonObject payment = flow.payments(sale, "SALE").get(0);
            // The sale's own payment ends CANCELLED.
            assertEquals("CANCELLED", Store.str(payment, "paymentStatus"));
            String transaction = Store.str(payment, "processorTransactionCode");
            // Exactly one void at the card service points back to the sale's transaction code, so
            // the cancellation reached the card service once.
            assertTrue(flow.app.backend.store().list("cardtxns", 0, t -> "void".equals(Store.str(t, "kind"))
                    && transaction.equals(Store.str(t, "originalTransactionId"))).size() == 1);
        }
    }

    /** Refund payments, all, with the app left and come back to before Refund: the refund total counts the payment once. */
    @Test
    public void cancelACashPaymentAfterLeavingTheApp() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_refund_payments_button);
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            // The total is read before leaving; if the payment were counted again on return, a
            // 4.06 sale would show 8.12.
            String total = AppFlow.text(screen, R.id.cancel_payments_refund_amount);
            AppFlow.leaveAndReturn();
            assertEquals(total, AppFlow.text(screen, R.id.cancel_payments_refund_amount));
        }
    }

    /** A card sale's items back to the card: the card service refunds the sale's transaction and the refund is recorded. */
    @Test
    public void refundItemsToTheCard() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cardSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            waitFor("the refund on the server", () -> !flow.payments(sale, "REFUND").isEmpty());
            JsonObject refund = flow.payments(sale, "REFUND").get(0);
            // CCRD is the refund's payment type, so the money goes back to the card and not out as
            // cash.
            assertEquals("CCRD", Store.str(refund, "paymentType"));
            // 4.06 is the whole Latte sale with tax.
            assertEquals(0, new BigDecimal("4.06").compareTo(Store.dec(refund, "paymentAmount")));
            // not yet settled, so the card service voids the sale's transaction
            String transaction = Store.str(flow.payments(sale, "SALE").get(0), "processorTransactionCode");
            assertEquals(1, flow.app.backend.store().list("cardtxns", 0, t -> "void".equals(Store.str(t, "kind"))
                    && transaction.equals(Store.str(t, "originalTransactionId"))).size());
        }
    }

    /**
     * A cash sale's reprint shows what was tendered and the change; after its items come back as cash,
     * the refund receipt's Print prints the order chosen in the print popup.
     */
    @Test
    public void printedReceipts() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            File paper = RefundFlow.receiptPrinter();
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_print_button);
            // "[cut]" ends each receipt on the paper, so its presence means the reprint has
            // finished.
            waitFor("the reprint", () -> PrintingFlow.printed(paper).contains("[cut]"));
            String reprint = PrintingFlow.printed(paper);
            // (?s) lets . match across lines; the change due is the 20.00 tendered less 4.06,
            // shown as ($15.94).
            assertTrue(reprint, reprint.matches("(?s).*Total +\\$4\\.06\n.*Cash +\nAmount paid +\\$20\\.00\n\nChange due +\\(\\$15\\.94\\)\n.*"));

            click(screen, R.id.closed_order_return_items_button);
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            click(screen, R.id.refund_items_complete_print_button);
            // Print opens a popup window on the application, which is reached through the
            // Robolectric shadow.
            View popup = shadowOf(flow.app.app).getLatestPopupWindow().getContentView();
            AppFlow.clickRow(popup, R.id.order_print_selection_recycler_view, screen.getString(R.string.AllSingleReceipt));
            AppFlow.clickText(popup, screen.getString(R.string.Done));
            // Only the paper after the reprint is searched, so the reprint's own "[cut]" cannot
            // end this wait.
            waitFor("the refund's receipt", () -> PrintingFlow.printed(paper).substring(reprint.length()).contains("[cut]"));
            String receipt = PrintingFlow.printed(paper).substring(reprint.length());
            // The refund receipt must name the original sale's transaction code and the Latte's
            // line.
            assertTrue(receipt, receipt.contains(sale.getTransactionCode()) && receipt.matches("(?s).*Latte +\\$3\\.75\n.*"));
        }
    }

    /** Add tip on a card sale's closed order: the tip typed on its payment's row is adjusted and recorded on the server. */
    @Test
    public void addATipAfterTheSale() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cardSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_add_tip_button);
            RecyclerView rows = screen.findViewById(R.id.order_tip_adjust_recycler_view);
            // RecyclerView creates its rows only during layout, so the list is measured and laid
            // out at a fixed size first; without this the tip field's row would not exist.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1280, 2400);
            CurrencyEditText tip = rows.findViewById(R.id.order_tip_adjust_tip_amount_edit_text);
            // The keys are entered as on the keypad: "1" then "00" gives $1.00, which the server
            // check below confirms.
            for (String key : new String[] {"1", "00"}) tip.appendDigit(key);
            // $5.06 is the 4.06 sale plus the 1.00 tip.
            assertEquals("$5.06", ((TextView) rows.findViewById(R.id.order_tip_adjust_total_amount_text_view)).getText().toString());
            click(screen, R.id.order_tip_adjust_submit_button);
            waitFor("the tip recorded", () -> BigDecimal.ONE.compareTo(Store.dec(flow.payments(sale, "SALE").get(0), "tipAmount")) == 0);
            // Submitting closes the screen once the tip has been adjusted.
            waitFor("the screen to close", screen::isFinishing);
            AppFlow.callsEnded();
        }
    }

    /** The closed order's header, on the terminal's screen: its server changed to another employee, and a customer found by name attached. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void transferTheServerAndTheCustomer() throws Exception {
        try (RefundFlow flow = new RefundFlow(backend -> {
            AppFlow.addCashier(backend, "Sam", "Server");
        })) {
            // The customer is stored before the sale, so the name lookup below can find Dana
            // Reyes.
            long customer = flow.app.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001).get("id").getAsLong();
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_header_server_button);
            ListView servers = shadowOf(flow.app.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_with_title_listview);
            assertEquals("Sam Server", servers.getAdapter().getItem(0));
            // performItemClick with a null view still calls the list's item click listener.
            servers.performItemClick(null, 0, 0);
            // Idling runs the work that the click posted.
            AppFlow.idle();
            waitFor("the order transferred", () -> Store.lng(flow.app.backend.store().get("orders", sale.getId(), 5001), "ownedBy") == 7002);
            // The header shows the server's first name and last initial.
            assertEquals("Sam S.", ((EditTextWithLabel) screen.findViewById(R.id.closed_order_header_server_edit_text)).getEditText().getText().toString());

            EditText name = ((CustomerEditText) screen.findViewById(R.id.closed_order_header_customer_edit_text)).getEditText();
            name.requestFocus();
            // Each append is its own text change, as typing would be, and the idle below lets the
            // lookup popup open.
            for (String key : new String[] {"R", "e", "y"}) name.append(key);
            AppFlow.idle();
            View lookup = shadowOf(flow.app.app).getLatestPopupWindow().getContentView();
            waitFor("the customers found", () -> RegisterFlow.texts(lookup.findViewById(R.id.customer_lookup_recycler_view)).contains("Dana Reyes"));
            AppFlow.clickRow(lookup, R.id.customer_lookup_recycler_view, "Dana Reyes");
            // Choosing the row attaches the customer, which the server records as the order's
            // customerId.
            waitFor("the customer on the order", () -> Store.lng(flow.app.backend.store().get("orders", sale.getId(), 5001), "customerId") == customer);
            AppFlow.callsEnded();
            // The server's ownerName matches the header's short form of the server's name.
            assertEquals("Sam S.", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "ownerName"));
        }
    }

    /** Return items, all of them, Next: the screen that offers the ways to give the money back. */
    private static ClosedOrderActivity returnAllItems(RefundFlow flow, OrderDetails sale) throws Exception {
        ClosedOrderActivity screen = flow.closedOrder(sale);
        click(screen, R.id.closed_order_return_items_button);
        click(screen, R.id.refund_return_select_fragment_select_all_button);
        // Next leaves the screen on the refund method choice, where each caller takes its own
        // step.
        flow.next(screen);
        return screen;
    }
}
