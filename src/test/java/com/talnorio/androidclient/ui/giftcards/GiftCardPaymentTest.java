/*
 * Tests gift cards as a tender and as items sold on the register, against the in-process backend
 * store. cardTyped activates CARD in the back office through GiftCardActionsTest.submit, starts an
 * Espresso sale, picks the gift card tender and types CARD. paidWithTheCard submits that tender
 * and checks the recorded payment and the remaining balance. soldByCheck adds a Gift 25 item to
 * the store, sells the named items paid by check and stops on the activation screen. The outage
 * tests stop the backend mid-flow and expect an error dialog while PaymentActivity stays open.
 * balance and payments read results back from the store.
 */
package com.talnorio.androidclient.ui.giftcards;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.giftcards.GiftCardActionsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.order.ClosedOrderActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.order.RefundFlow;
import com.talnorio.androidclient.ui.refunds.RefundItemsCompleteFragment;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.payment.PaymentSelectionFragment;
import com.talnorio.androidclient.ui.payment.PaymentTendersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import backend.Store;
import unnamed.ClosedOrdersListFragment;
import unnamed.ReceiptOptionsFragment;

/** A gift card activated in the back office, then taken as the tender for a sale on the register. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardPaymentTest {
    /**
     * The one card number used for back-office activation, tendering, activation of sold cards and
     * every balance lookup.
     */
    private static final String CARD = "6006491234567890";

    @Test
    public void payWithAGiftCard() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            paidWithTheCard(flow);
            // The passing flows end by checking the queue through PaymentTendersTest.
            PaymentTendersTest.queueSent();
        }
    }

    /** The gift card sale's items returned from its closed order: the amount goes back onto the card. */
    @Test
    public void refundOntoTheGiftCard() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = paidWithTheCard(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
            OrdersActivity orders = flow.next(OrdersActivity.class);
            click(orders, R.id.orders_pager_close_text);
            // Lets pending backend calls finish before the stored order is read.
            AppFlow.callsEnded();
            // payments() matches every GCRD record, refunds included, so this lookup comes before
            // any refund and gets the sale's payment; its orderId leads to the order whose
            // transactionCode labels the list row.
            JsonObject sold = flow.backend.store().get("orders", Store.lng(payments(flow).get(0), "orderId"), 5001);
            clickRow(RefundFlow.shown(orders, ClosedOrdersListFragment.class).getView(), R.id.orders_list_recyclerview, Store.str(sold, "transactionCode"));
            ClosedOrderActivity closed = flow.next(ClosedOrderActivity.class);
            click(closed, R.id.closed_order_return_items_button);
            // Selecting all items refunds the whole 2.71 sale.
            click(closed, R.id.refund_return_select_fragment_select_all_button);
            PaymentTendersTest.next(closed);
            click(closed, R.id.refund_items_refund_button);

            waitFor("the refund to complete", () -> RefundFlow.shown(closed, RefundItemsCompleteFragment.class) != null);
            // The balance returns to the amount it was activated with: 22.29 left after the sale
            // plus the 2.71 refunded gives 25.00.
            waitFor("the card's balance back", () -> new BigDecimal("25.00").compareTo(balance(flow)) == 0);
            AppFlow.callsEnded();
            List<JsonObject> refunds = flow.backend.store().list("payments", 5001, p -> "REFUND".equals(Store.str(p, "transactionType")));
            assertEquals(1, refunds.size());
            // The refund goes to the same tender type as the sale, GCRD.
            assertEquals("GCRD", Store.str(refunds.get(0), "paymentType"));
            PaymentTendersTest.queueSent();
        }
    }

    /**
     * Two $25 gift cards sold on the register and paid by check, then activated before the sale
     * ends: the first by its typed number, the second sent as an e-gift card to its recipient.
     */
    @Test
    public void activateTheCardsSoldInASale() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = soldByCheck(flow, "Gift 25", "Gift 25");
            // The remaining count is formatted into the XCardsToActivate string with 2, one for
            // each Gift 25 sold.
            assertEquals(String.format(pay.getString(R.string.XCardsToActivate), 2), AppFlow.text(pay, R.id.gift_card_activation_remaining));

            clickRow(pay, R.id.gift_card_activation_recycler_view, pay.getString(R.string.ManualCardEntry));
            waitFor("the card number entry", () -> PayingFlow.resumed(pay, ManualGiftCardEntry.class));
            ((TextView) pay.findViewById(R.id.manual_gift_card_edit_text)).setText(CARD);
            click(pay, R.id.manual_gift_card_button);
            waitFor("the first card's result", () -> PayingFlow.resumed(pay, GiftCardActionResultsFragment.class));
            assertEquals(0, new BigDecimal("25.00").compareTo(balance(flow)));
            // Dismissing the first result moves on to activating the second card.
            click(pay, R.id.gift_card_result_action_button);

            waitFor("the second card's activation", () -> PayingFlow.resumed(pay, GiftCardActivationFragment.class));
            clickRow(pay, R.id.gift_card_activation_recycler_view, pay.getString(R.string.SendEGift));
            waitFor("the e-gift form", () -> PayingFlow.resumed(pay, DigitalGiftCardEntry.class));
            AppFlow.type(pay, R.id.digital_gift_card_to_edit_text, "robin@example.com");
            AppFlow.type(pay, R.id.digital_gift_card_from_edit_text, "pat@example.com");
            AppFlow.type(pay, R.id.digital_gift_card_message_edit_text, "Enjoy");
            click(pay, R.id.digital_gift_card_send_button);
            waitFor("the second card's result", () -> PayingFlow.resumed(pay, GiftCardActionResultsFragment.class));
            click(pay, R.id.gift_card_result_action_button);
            // The sale ends only after the last card's result is dismissed.
            waitFor("the sale to end", pay::isFinishing);

            JsonObject sent = flow.backend.store().list("notifications", 5001, n -> "EGIFT".equals(Store.str(n, "kind"))).get(0);
            assertEquals("robin@example.com", Store.str(sent, "to"));
            assertEquals("Enjoy", Store.str(sent, "senderMessage"));
            // The e-gift account is found by the number stored on the notification, not by CARD,
            // which went to the first card.
            JsonObject egift = flow.backend.store().list("giftcardaccounts", 5001, a -> Store.str(sent, "cardNo").equals(Store.str(a, "cardNo"))).get(0);
            assertEquals(0, new BigDecimal("25.00").compareTo(Store.dec(egift, "balance")));
            PaymentTendersTest.queueSent();
        }
    }

    /**
     * A $2.00 card for a $2.71 Espresso: the server goes out of reach while the balance warning
     * shows, then the user takes the card's balance; the payment error shows and the sale goes
     * back to its tenders.
     */
    @Test
    public void theServerOutOfReachAsTheCardPaysSaysSo() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "GIFTCARD").addProperty("metaData", "{\"type\": \"talnorio\"}");
            // A 2.00 balance is below the Espresso's 2.71, which is what brings up the balance
            // warning.
            PaymentActivity pay = cardTyped(flow, HomeFlow.home(flow), "2.00");
            PayingFlow.tap(pay.findViewById(R.id.manual_gift_card_button));
            waitFor("the balance warning", () -> PayingFlow.resumed(pay, GiftCardBalanceWarningFragment.class));
            // Stopped after the warning shows but before OK, so only the charge itself finds the
            // server gone.
            flow.backend.stop();
            click(pay, R.id.gift_card_warning_ok_button);

            waitFor("the payment error", () -> AppFlow.dialogText().startsWith(pay.getString(R.string.PaymentError)));
            // The sale goes back to tender selection, and the activity must not be finishing.
            waitFor("the tenders to pick from again", () -> PayingFlow.resumed(pay, PaymentSelectionFragment.class));
            assertFalse(pay.isFinishing());
        }
    }

    /** The server goes out of reach as a $25 gift card sold on the register is activated: the gift card error shows. */
    @Test
    public void theServerOutOfReachAsASoldCardIsActivatedSaysSo() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Only one card is sold, so there is a single activation to fail.
            PaymentActivity pay = soldByCheck(flow, "Gift 25");
            clickRow(pay, R.id.gift_card_activation_recycler_view, pay.getString(R.string.ManualCardEntry));
            waitFor("the card number entry", () -> PayingFlow.resumed(pay, ManualGiftCardEntry.class));
            ((TextView) pay.findViewById(R.id.manual_gift_card_edit_text)).setText(CARD);
            // The server stops after the number is typed, so only the activation call fails.
            flow.backend.stop();
            click(pay, R.id.manual_gift_card_button);

            waitFor("the gift card error", () -> AppFlow.dialogText().startsWith(pay.getString(R.string.GiftCardError)));
            assertFalse(pay.isFinishing());
        }
    }

    /** The $25 gift cards named sold on the register and paid by check; the sale waits on their activation. */
    private static PaymentActivity soldByCheck(AppFlow flow, String... cards) throws Exception {
        HomeFlow.feature(flow, "GIFTCARD").addProperty("metaData", "{\"type\": \"talnorio\"}");
        // Adds the sellable Gift 25 item at a price of 25; the sale picks it by name.
        flow.backend.store().put("giftcards", JsonParser.parseString("{id: 4501, name: 'Gift 25', categoryId: 3001, price: 25, isVariable: 0, displayStatus: 0}").getAsJsonObject(), 5001);
        // The names are the items rung up, so passing Gift 25 twice sells two cards.
        PaymentActivity pay = PaymentTendersTest.pay(flow, HomeFlow.home(flow), cards);
        click(pay, R.id.payment_selection_type_check_button);
        click(pay, R.id.payment_selection_pay_button);
        // Receipt options come before activation, so they are skipped to reach it.
        waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
        click(pay, R.id.receipt_options_skip_button);
        waitFor("the activation", () -> PayingFlow.resumed(pay, GiftCardActivationFragment.class));
        return pay;
    }

    /** A $25.00 card activated in the back office pays for an Espresso on the register; returns Home. */
    private static Activity paidWithTheCard(AppFlow flow) throws Exception {
        HomeFlow.feature(flow, "GIFTCARD").addProperty("metaData", "{\"type\": \"talnorio\"}");
        Activity home = HomeFlow.home(flow);
        PaymentActivity pay = cardTyped(flow, home, "25.00");
        // Submits the typed number; with a 25.00 balance against the 2.71 total, no balance
        // warning is expected here.
        PayingFlow.tap(pay.findViewById(R.id.manual_gift_card_button));

        waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
        BigDecimal total = new BigDecimal("2.71");
        // The receipt screen shows the charged amount formatted as $2.71.
        assertEquals(pay.getString(R.string.AmountChargedValue, "$2.71"), AppFlow.text(pay, R.id.receipt_options_amount_paid_label));
        waitFor("the recorded payment", () -> !payments(flow).isEmpty());
        // Lets pending calls finish so the payment and balance read below are final.
        AppFlow.callsEnded();
        JsonObject payment = payments(flow).get(0);
        assertEquals(0, total.compareTo(Store.dec(payment, "paymentAmount")));
        // The card is charged the sale total: 25.00 - 2.71 leaves 22.29.
        assertEquals(0, new BigDecimal("25.00").subtract(total).compareTo(balance(flow)));
        click(pay, R.id.receipt_options_skip_button);
        waitFor("the sale to end", pay::isFinishing);
        // Returns Home so callers can go on to Orders from the same screen.
        return home;
    }

    /** The card activated with the amount in the back office, then its number typed as the tender for an Espresso on the register. */
    private static PaymentActivity cardTyped(AppFlow flow, Activity home, String amount) throws Exception {
        FragmentActivity office = (FragmentActivity) HomeFlow.backOffice(flow, home, R.string.GiftCard);
        GiftCardActionsTest.submit(find(office.getSupportFragmentManager(), GiftCardActionsFragment.class), amount, CARD);
        // The activation must finish before the sale starts, or the tender would find no funded
        // card.
        waitFor("the activation", () -> find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);

        PaymentActivity pay = PaymentTendersTest.pay(flow, home, "Espresso");
        click(pay, R.id.payment_selection_type_gift_card_button);
        click(pay, R.id.payment_selection_pay_button);
        waitFor("the gift card entry", () -> PayingFlow.resumed(pay, PaymentGiftCardEntryFragment.class));
        clickRow(pay, R.id.payment_gift_card_entry_recycler_view, pay.getString(R.string.ManualCardEntry));
        waitFor("the card number entry", () -> PayingFlow.resumed(pay, ManualGiftCardEntry.class));
        ((TextView) pay.findViewById(R.id.manual_gift_card_edit_text)).setText(CARD);
        return pay;
    }

    private static BigDecimal balance(AppFlow flow) {
        // Takes the first stored account matching CARD.
        return Store.dec(flow.backend.store().list("giftcardaccounts", 5001, a -> CARD.equals(Store.str(a, "cardNo"))).get(0), "balance");
    }

    private static List<JsonObject> payments(AppFlow flow) {
        // Every record with payment type GCRD counts, whether sale or refund.
        return flow.backend.store().list("payments", 5001, p -> "GCRD".equals(Store.str(p, "paymentType")));
    }
}
