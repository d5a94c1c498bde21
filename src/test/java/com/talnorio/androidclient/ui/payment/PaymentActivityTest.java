package com.talnorio.androidclient.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.ManualCardEntryFragment;
import unnamed.UnintegratedPaymentFragment;
import unnamed.ReceiptOptionsFragment;

/**
 * The paying jobs on the payment screen as the register opens it for its active order: the
 * tenders (card on the reader, keyed card, unintegrated terminal, cash, check), split, note,
 * change, and the receipt step; each checked on the screen, in the backend's payment record, the
 * card service and the printer stand-in's paper.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private PayingFlow flow;

    @Before
    public void signIn() throws Exception {
        flow = new PayingFlow();
    }

    @After
    public void stop() {
        flow.close();
    }

    @Test
    public void cardPaymentFromTenderToReceiptOptions() throws Exception {
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;

        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.attachReader();

        SignedInStore.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReceiptOptionsFragment && f.isResumed()), "the receipt options");
        JsonObject payment = approved(order);
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
        // the card service authorised the order's amount for that payment
        String id = Store.str(payment, "processorTransactionCode");
        JsonObject card = flow.ui.app.backend.store().list("cardtxns", 0, t -> id.equals(Store.str(t, "transactionId"))).get(0);
        assertEquals(order.getOrderAmount().movePointRight(2).longValue(), Store.lng(card, "authorizedAmount"));
    }

    /**
     * Cash: $30.00 handed over for the order, the change given back as cash, then Print on the
     * receipt options prints the receipt with what was tendered and the change, and the payment is
     * recorded with the tendered amount as its note.
     */
    @Test
    public void cashPaymentWithChangePrintsTheReceipt() throws Exception {
        OrderDetails order = flow.order(4002L, 4002L, 4003L, 4003L, 4001L, 4001L, 4001L);
        flow.receiptPrinter();
        PaymentActivity screen = flow.screen;

        screen.findViewById(R.id.payment_selection_type_cash_button).performClick();
        PaymentEditText tender = screen.findViewById(R.id.payment_selection_tender_amount_edit_text);
        tender.clearAmount();
        for (String key : new String[] {"3", "0", "00"}) tender.appendDigit(key);
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, CashBackFragment.class), "the change screen");
        PayingFlow.tap(screen.findViewById(R.id.cash_back_issue_text_view));
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_print_button).performClick();

        BigDecimal change = new BigDecimal("30.00").subtract(order.getOrderAmount());
        SignedInStore.waitFor(() -> flow.printed().contains("[cut]") && screen.isFinishing(), "the printed receipt");
        String receipt = flow.printed();
        assertTrue(receipt, receipt.matches("(?s).*Amount paid +\\$30\\.00\n.*"));
        assertTrue(receipt, receipt.matches("(?s).*\nChange due +" + Pattern.quote(CurrencyFormatter.formatCurrency(change.negate())) + "\n.*"));
        SignedInStore.waitFor(() -> !flow.payments(order, "CASH").isEmpty(), "the recorded payment");
        JsonObject payment = flow.payments(order, "CASH").get(0);
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
        // the tendered amount is the payment's note; its change due is the cash rounding (none here)
        assertEquals("30.00", Store.str(payment, "paymentNotes"));
        assertEquals(0, Store.dec(payment, "changeDue").signum());
    }

    /** A check for the whole order, then Skip on the receipt options: recorded, and no receipt printed. */
    @Test
    public void checkPaymentThenSkipPrintsNoReceipt() throws Exception {
        OrderDetails order = flow.order(4001L);
        flow.receiptPrinter();
        PaymentActivity screen = flow.screen;

        screen.findViewById(R.id.payment_selection_type_check_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_skip_button).performClick();

        SignedInStore.waitFor(screen::isFinishing, "the payment screen to close");
        SignedInStore.waitFor(() -> !flow.payments(order, "CHECK").isEmpty(), "the recorded payment");
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(flow.payments(order, "CHECK").get(0), "paymentAmount")));
        assertFalse(flow.printed(), flow.printed().contains("Amount paid"));
    }

    /**
     * A keyed card: Done with no card number shows the app's message on the field; with the card
     * typed in, the card service charges it and the payment is recorded with its last four digits.
     */
    @Test
    public void keyedCardAsksForTheNumberThenIsCharged() throws Exception {
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;
        openCardEntry(screen);
        keyCard(screen, "");

        TextView number = screen.findViewById(R.id.payment_manual_card_edit);
        assertEquals("Please enter a valid card number", String.valueOf(number.getError()));
        keyCard(screen, "4111111111111111");
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        JsonObject payment = approved(order);
        assertEquals("XXXXXXXXXXXX1111", Store.str(payment, "cardNumber"));
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
    }

    /** A keyed card that expires this month is still good: the card service charges it. */
    @Test
    public void keyedCardExpiringThisMonthIsCharged() throws Exception {
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;
        openCardEntry(screen);
        keyCard(screen, "4111111111111111", new SimpleDateFormat("MM/yy", Locale.US).format(new Date()));

        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(approved(order), "paymentAmount")));
    }

    /** A keyed card that the card service declines: the app says so and offers the tenders again. */
    @Test
    public void declinedCardShowsTheMessage() throws Exception {
        flow.order(4002L);
        PaymentActivity screen = flow.screen;
        openCardEntry(screen);
        keyCard(screen, "4111111111111112");

        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, PaymentSelectionFragment.class), "the tenders again");
        String shown = ShadowDialog.getShownDialogs().stream().map(d -> {
            TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle), message = d.findViewById(android.R.id.message);
            return (title == null ? "" : title.getText()) + ": " + (message == null ? "" : message.getText());
        }).collect(Collectors.joining("\n"));
        assertTrue(shown, shown.contains(screen.getString(R.string.PaymentError) + ": Declined"));
    }

    /** A card taken on a terminal the app is not joined to: brand and last four are recorded. */
    @Test
    public void unintegratedTerminalRecordsTheCard() throws Exception {
        flow.storeSetting("cardReader", "Unintegrated");
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;
        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, UnintegratedPaymentFragment.class), "the terminal's card details");
        screen.findViewById(R.id.unintegrated_cards_visa).performClick();
        ((TextView) screen.findViewById(R.id.unintegrated_fragment_edit_digits)).setText("4242");
        ((TextView) screen.findViewById(R.id.unintegrated_fragment_edit_auth)).setText("A1B2C3");
        screen.findViewById(R.id.unintegrated_fragment_button_record).performClick();

        SignedInStore.waitFor(() -> !flow.payments(order, "CCRD").isEmpty(), "the recorded payment");
        JsonObject payment = flow.payments(order, "CCRD").get(0);
        assertEquals("XXXXXXXXXXXX4242", Store.str(payment, "cardNumber"));
        assertEquals("VISA", Store.str(payment, "cardType"));
        assertEquals("A1B2C3", Store.str(payment, "authCode"));
    }

    /** Half the bill by check with a note, then Next Payment: the other half is left to pay. */
    @Test
    public void splitInHalfWithANote() throws Exception {
        OrderDetails order = flow.order(4002L, 4001L);
        PaymentActivity screen = flow.screen;
        screen.findViewById(R.id.payment_selection_type_check_button).performClick();
        screen.findViewById(R.id.payment_selection_split_payment_button).performClick();
        screen.findViewById(R.id.payment_selection_split_half_button).performClick();
        screen.findViewById(R.id.payment_selection_notes_button).performClick();
        SignedInStore.waitFor(() -> screen.findViewById(R.id.payment_notes_edit_text) != null, "the note");
        ((TextView) screen.findViewById(R.id.payment_notes_edit_text)).setText("check no. 1021");
        AppFlow.clickText(screen.findViewById(R.id.payment_notes_nav_header), screen.getString(R.string.Done));
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_next_payment_button).performClick();

        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, PaymentSelectionFragment.class), "the tenders for the other half");
        JsonObject payment = flow.payments(order, "CHECK").get(0);
        BigDecimal half = order.getOrderAmount().divide(new BigDecimal(2), 2, java.math.RoundingMode.HALF_UP);
        assertEquals(0, half.compareTo(Store.dec(payment, "paymentAmount")));
        assertEquals("check no. 1021", Store.str(payment, "paymentNotes"));
        assertEquals(0, order.getOrderAmount().subtract(half).compareTo(order.getAmountRemainingToBePaid()));
    }

    /** Cash over the total, the change kept as a tip. */
    @Test
    public void cashChangeKeptAsTip() throws Exception {
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;
        screen.findViewById(R.id.payment_selection_type_cash_button).performClick();
        PaymentEditText tender = screen.findViewById(R.id.payment_selection_tender_amount_edit_text);
        tender.clearAmount();
        for (String key : new String[] {"5", "00"}) tender.appendDigit(key);
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, CashBackFragment.class), "the change screen");
        PayingFlow.tap(screen.findViewById(R.id.cash_back_apply_tip_button));

        SignedInStore.waitFor(() -> !flow.payments(order, "CASH").isEmpty(), "the recorded payment");
        assertEquals(0, new BigDecimal("5.00").subtract(order.getOrderAmount()).compareTo(Store.dec(flow.payments(order, "CASH").get(0), "tipAmount")));
    }

    /** Cash with the store's cash rounding: the tender offered is rounded to 5 cents, the rounding recorded as the payment's change due. */
    @Test
    public void cashRoundedToFiveCents() throws Exception {
        flow.storeSetting("cashRounding", "true");
        OrderDetails order = flow.order(4002L);
        PaymentActivity screen = flow.screen;
        screen.findViewById(R.id.payment_selection_type_cash_button).performClick();
        PaymentEditText tender = screen.findViewById(R.id.payment_selection_tender_amount_edit_text);
        assertEquals(0, new BigDecimal("4.05").compareTo(tender.getAmount()));
        screen.findViewById(R.id.payment_selection_pay_button).performClick();

        SignedInStore.waitFor(() -> !flow.payments(order, "CASH").isEmpty(), "the recorded payment");
        JsonObject payment = flow.payments(order, "CASH").get(0);
        assertEquals(0, new BigDecimal("4.06").compareTo(Store.dec(payment, "paymentAmount")));
        assertEquals(0, new BigDecimal("0.01").compareTo(Store.dec(payment, "changeDue")));
    }

    /** Email on the receipt options, for an order without the customer's address: typed in, the server sends the receipt. */
    @Test
    public void receiptByEmail() throws Exception {
        OrderDetails order = flow.order(4001L);
        PaymentActivity screen = flow.screen;
        screen.findViewById(R.id.payment_selection_type_check_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_email_button).performClick();
        SignedInStore.waitFor(() -> screen.findViewById(R.id.send_email_address_edit_text) != null, "the email form");
        ((TextView) screen.findViewById(R.id.send_email_address_edit_text)).setText("pat@example.com");
        PayingFlow.tap(screen.findViewById(R.id.send_email_send_button));

        SignedInStore.waitFor(() -> !flow.ui.app.backend.store().list("notifications", 5001, n -> true).isEmpty(), "the emailed receipt");
        JsonObject sent = flow.ui.app.backend.store().list("notifications", 5001, n -> true).get(0);
        assertEquals("pat@example.com", Store.str(sent, "to"));
        assertEquals(order.getId().longValue(), Store.lng(sent, "orderId"));
    }

    /** The order's card payment that the card service approved. */
    private JsonObject approved(OrderDetails order) {
        return flow.payments(order, "CCRD").stream().filter(p -> p.has("processorTransactionCode")).findFirst().get();
    }

    /** Credit, then manual entry, on the tenders; waits for the card entry form. */
    private static void openCardEntry(PaymentActivity screen) throws InterruptedException {
        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_manual_entry_button).performClick();
        SignedInStore.waitFor(() -> PayingFlow.resumed(screen, ManualCardEntryFragment.class), "the card entry");
    }

    private static void keyCard(PaymentActivity screen, String number) {
        keyCard(screen, number, "12/39");
    }

    private static void keyCard(PaymentActivity screen, String number, String expiry) {
        ((TextView) screen.findViewById(R.id.payment_manual_first_edit)).setText("Pat");
        ((TextView) screen.findViewById(R.id.payment_manual_last_edit)).setText("Lee");
        ((TextView) screen.findViewById(R.id.payment_manual_card_edit)).setText(number);
        ((TextView) screen.findViewById(R.id.payment_manual_exp_date_edit)).setText(expiry);
        ((TextView) screen.findViewById(R.id.payment_manual_cvv_edit)).setText("123");
        ((TextView) screen.findViewById(R.id.payment_manual_zipcode_edit)).setText("62701");
        screen.findViewById(R.id.payment_manual_done_button).performClick();
        AppFlow.idle();
    }

}
