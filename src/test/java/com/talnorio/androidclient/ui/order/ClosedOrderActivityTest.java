/*
 * Pays a freshly built order by check through PayingFlow and reopens it from the closed-orders
 * list, then drives that screen's reprint, gift receipt and email actions. Printed output is read
 * from the flow's printed text, and the emailed receipt from the notifications the fake backend
 * stores. Each test gets a new PayingFlow before it runs and, after it, closes the flow and waits
 * for its calls to end.
 */
package com.talnorio.androidclient.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;

/**
 * A paid order opened from Orders > Closed: reprint and gift receipt (printer stand-in's paper)
 * and the emailed receipt (the backend's notification).
 */
@RunWith(RobolectricTestRunner.class)
public class ClosedOrderActivityTest {
    /**
     * Made anew by signIn for each test and closed by stop, so no test sees another's orders.
     */
    private PayingFlow flow;

    @Before
    public void signIn() throws Exception {
        flow = new PayingFlow();
    }

    /** The order ids repeat from test to test: the calls under way end before the next test's backend starts. */
    @After
    public void stop() {
        flow.close();
        // Waits for outstanding calls after the close, so none reaches the next test's backend,
        // which hands out the same order ids.
        AppFlow.callsEnded();
    }

    @Test
    public void reprintAndGiftReceipt() throws Exception {
        // An order of Latte and Espresso, listed in the order the receipt then prints them.
        ClosedOrderActivity screen = closedOrder(flow.order(4002L, 4001L));
        PayingFlow.tap(screen.findViewById(R.id.closed_order_print_button));
        PrintingFlow.waitFor("the reprinted receipt", () -> flow.printed().contains("Amount paid"));
        // The reprint must list both items with prices, a total of $6.77 (the items' $6.25 plus
        // $0.52 tax) and the check paying that $6.77.
        assertTrue(flow.printed(), flow.printed().matches("(?s).*Latte +\\$3\\.75\nEspresso +\\$2\\.50\n.*\nTotal +\\$6\\.77\n.*Check +\nAmount paid +\\$6\\.77\n.*"));

        PayingFlow.tap(screen.findViewById(R.id.closed_order_gift_button));
        PrintingFlow.waitFor("the gift receipt", () -> flow.printed().contains(screen.getString(R.string.GiftReceipt)));
        // Only the text after the gift receipt heading is checked, since the earlier reprint in
        // the same printed text does carry prices.
        String gift = flow.printed().substring(flow.printed().indexOf(screen.getString(R.string.GiftReceipt)));
        // A gift receipt names the item but leaves its price out.
        assertTrue(gift, gift.contains("Latte") && !gift.contains("$3.75"));
    }

    @Test
    public void emailReceipt() throws Exception {
        OrderDetails order = flow.order(4002L);
        ClosedOrderActivity screen = closedOrder(order);
        PayingFlow.tap(screen.findViewById(R.id.closed_order_email_button));
        // The email form is added after the button press, so its address field is polled for
        // before text is set.
        SignedInStore.waitFor(() -> screen.findViewById(R.id.send_email_address_edit_text) != null, "the email form");
        ((TextView) screen.findViewById(R.id.send_email_address_edit_text)).setText("pat@example.com");
        PayingFlow.tap(screen.findViewById(R.id.send_email_send_button));

        // Sending goes through the backend, which records one notification; this store has no
        // notifications before this test.
        SignedInStore.waitFor(() -> !flow.ui.app.backend.store().list("notifications", 5001, n -> true).isEmpty(), "the emailed receipt");
        JsonObject sent = flow.ui.app.backend.store().list("notifications", 5001, n -> true).get(0);
        assertEquals("pat@example.com", Store.str(sent, "to"));
        // The notification is tied to the order by its orderId, compared as a long.
        assertEquals(order.getId().longValue(), Store.lng(sent, "orderId"));
    }

    /** Pays the order by check on its payment screen (Skip on the receipt step), then opens it from Orders > Closed. */
    private ClosedOrderActivity closedOrder(OrderDetails order) throws Exception {
        // Sets up the receipt printer first, so reprints and gift receipts later have somewhere to
        // print.
        flow.receiptPrinter();
        PaymentActivity pay = flow.screen;
        // Check is chosen as the tender, which is why payments are looked up under "CHECK" and the
        // receipt shows "Check".
        pay.findViewById(R.id.payment_selection_type_check_button).performClick();
        pay.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class), "the receipt options");
        // Skipping the receipt step means nothing is printed at payment time, so any printed text
        // comes from the closed-order screen.
        pay.findViewById(R.id.receipt_options_skip_button).performClick();
        // Waits for the recorded check payment, so the order is listed as closed before it is
        // opened.
        SignedInStore.waitFor(() -> !flow.payments(order, "CHECK").isEmpty(), "the recorded payment");
        return flow.ui.closedOrder(order);
    }
}
