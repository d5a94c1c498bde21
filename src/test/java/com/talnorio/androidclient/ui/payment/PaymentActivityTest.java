package com.talnorio.androidclient.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.api.TestBackend;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.ManualCardEntryFragment;
import unnamed.UnintegratedPaymentFragment;
import unnamed.OrderManager;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;

/**
 * A card payment taken on the payment screen as the register opens it for its active order: the
 * credit tender, Pay, the reader (attached over USB) reads the stand-in's card, the SDK sends it to
 * the card service, the payment is recorded on the backend, and the receipt options show.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = new SignedInStore();
    }

    @After
    public void stop() {
        store.close();
    }

    @Test
    public void cardPaymentFromTenderToReceiptOptions() throws Exception {
        OrderDetails order = order(4002L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.attachReader();

        SignedInStore.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReceiptOptionsFragment && f.isResumed()), "the receipt options");
        // the one the card service answered (an earlier test's queue may still post to this backend)
        JsonObject payment = payments(order, "CCRD").stream().filter(p -> p.has("processorTransactionCode")).findFirst().get();
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
        // the card service authorised the order's amount for that payment
        String id = Store.str(payment, "processorTransactionCode");
        JsonObject card = store.backend.store().list("cardtxns", 0, t -> id.equals(Store.str(t, "transactionId"))).get(0);
        assertEquals(order.getOrderAmount().movePointRight(2).longValue(), Store.lng(card, "authorizedAmount"));
    }

    /** The order's payments of the given type that the backend recorded. */
    private List<JsonObject> payments(OrderDetails order, String type) {
        return store.backend.store().list("payments", 5001, p -> Store.lng(p, "orderId") == order.getId() && type.equals(Store.str(p, "paymentType")));
    }

    /**
     * Cash: $30.00 handed over for the order, the change given back as cash, then Print on the
     * receipt options prints the receipt with what was tendered and the change, and the payment is
     * recorded with the tendered amount as its note.
     */
    @Test
    public void cashPaymentWithChangePrintsTheReceipt() throws Exception {
        OrderDetails order = order(4002L, 4002L, 4003L, 4003L, 4001L, 4001L, 4001L);
        File paper = receiptPrinter();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        screen.findViewById(R.id.payment_selection_type_cash_button).performClick();
        PaymentEditText tender = screen.findViewById(R.id.payment_selection_tender_amount_edit_text);
        tender.clearAmount();
        for (String key : new String[] {"3", "0", "00"}) tender.appendDigit(key);
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> screen.findViewById(R.id.cash_back_issue_text_view) != null, "the change screen");
        screen.findViewById(R.id.cash_back_issue_text_view).performClick();
        SignedInStore.waitFor(() -> resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_print_button).performClick();

        BigDecimal change = new BigDecimal("30.00").subtract(order.getOrderAmount());
        SignedInStore.waitFor(() -> printed(paper).contains("[cut]") && screen.isFinishing(), "the printed receipt");
        String receipt = printed(paper);
        assertTrue(receipt, receipt.matches("(?s).*Amount paid +\\$30\\.00\n.*"));
        assertTrue(receipt, receipt.matches("(?s).*\nChange due +" + Pattern.quote(CurrencyFormatter.formatCurrency(change.negate())) + "\n.*"));
        SignedInStore.waitFor(() -> !payments(order, "CASH").isEmpty(), "the recorded payment");
        JsonObject payment = payments(order, "CASH").get(0);
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
        // the tendered amount is the payment's note; its change due is the cash rounding (none here)
        assertEquals("30.00", Store.str(payment, "paymentNotes"));
        assertEquals(0, Store.dec(payment, "changeDue").signum());
    }

    /** A check for the whole order, then Skip on the receipt options: recorded, and no receipt printed. */
    @Test
    public void checkPaymentThenSkipPrintsNoReceipt() throws Exception {
        OrderDetails order = order(4001L);
        File paper = receiptPrinter();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        screen.findViewById(R.id.payment_selection_type_check_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_skip_button).performClick();

        SignedInStore.waitFor(screen::isFinishing, "the payment screen to close");
        SignedInStore.waitFor(() -> !payments(order, "CHECK").isEmpty(), "the recorded payment");
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payments(order, "CHECK").get(0), "paymentAmount")));
        assertFalse(printed(paper), printed(paper).contains("Amount paid"));
    }

    /**
     * A keyed card: Done with no card number shows the app's message on the field; with the card
     * typed in, the card service charges it and the payment is recorded with its last four digits.
     */
    @Test
    public void keyedCardAsksForTheNumberThenIsCharged() throws Exception {
        OrderDetails order = order(4002L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_manual_entry_button).performClick();
        SignedInStore.waitFor(() -> resumed(screen, ManualCardEntryFragment.class), "the card entry");
        keyCard(screen, "");

        TextView number = screen.findViewById(R.id.payment_manual_card_edit);
        assertEquals(screen.getString(R.string.payment_manual_error_msg, screen.getString(R.string.payment_manual_error_card)), String.valueOf(number.getError()));
        keyCard(screen, "4111111111111111");
        SignedInStore.waitFor(() -> resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        JsonObject payment = payments(order, "CCRD").stream().filter(p -> p.has("processorTransactionCode")).findFirst().get();
        assertEquals("XXXXXXXXXXXX1111", Store.str(payment, "cardNumber"));
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
    }

    /** A keyed card that the card service declines: the app says so and offers the tenders again. */
    @Test
    public void declinedCardShowsTheMessage() throws Exception {
        order(4002L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_manual_entry_button).performClick();
        SignedInStore.waitFor(() -> resumed(screen, ManualCardEntryFragment.class), "the card entry");
        keyCard(screen, "4111111111111112");

        SignedInStore.waitFor(() -> resumed(screen, PaymentSelectionFragment.class), "the tenders again");
        String shown = ShadowDialog.getShownDialogs().stream().map(d -> {
            TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle), message = d.findViewById(android.R.id.message);
            return (title == null ? "" : title.getText()) + ": " + (message == null ? "" : message.getText());
        }).collect(Collectors.joining("\n"));
        assertTrue(shown, shown.contains(screen.getString(R.string.PaymentError) + ": Declined"));
    }

    /** A card taken on a terminal the app is not joined to: brand and last four are recorded. */
    @Test
    public void unintegratedTerminalRecordsTheCard() throws Exception {
        storeSetting("cardReader", "Unintegrated");
        OrderDetails order = order(4002L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> resumed(screen, UnintegratedPaymentFragment.class), "the terminal's card details");
        screen.findViewById(R.id.unintegrated_cards_visa).performClick();
        ((TextView) screen.findViewById(R.id.unintegrated_fragment_edit_digits)).setText("4242");
        ((TextView) screen.findViewById(R.id.unintegrated_fragment_edit_auth)).setText("A1B2C3");
        screen.findViewById(R.id.unintegrated_fragment_button_record).performClick();

        SignedInStore.waitFor(() -> !payments(order, "CCRD").isEmpty(), "the recorded payment");
        JsonObject payment = payments(order, "CCRD").get(0);
        assertEquals("XXXXXXXXXXXX4242", Store.str(payment, "cardNumber"));
        assertEquals("VISA", Store.str(payment, "cardType"));
        assertEquals("A1B2C3", Store.str(payment, "authCode"));
    }

    /** Half the bill by check with a note, then Next Payment: the other half is left to pay. */
    @Test
    public void splitInHalfWithANote() throws Exception {
        OrderDetails order = order(4002L, 4001L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        screen.findViewById(R.id.payment_selection_type_check_button).performClick();
        screen.findViewById(R.id.payment_selection_split_payment_button).performClick();
        screen.findViewById(R.id.payment_selection_split_half_button).performClick();
        screen.findViewById(R.id.payment_selection_notes_button).performClick();
        SignedInStore.waitFor(() -> screen.findViewById(R.id.payment_notes_edit_text) != null, "the note");
        ((TextView) screen.findViewById(R.id.payment_notes_edit_text)).setText("check no. 1021");
        AppFlow.clickText(screen.findViewById(R.id.payment_notes_nav_header), screen.getString(R.string.Done));
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> resumed(screen, ReceiptOptionsFragment.class), "the receipt options");
        screen.findViewById(R.id.receipt_options_next_payment_button).performClick();

        SignedInStore.waitFor(() -> resumed(screen, PaymentSelectionFragment.class), "the tenders for the other half");
        JsonObject payment = payments(order, "CHECK").get(0);
        BigDecimal half = order.getOrderAmount().divide(new BigDecimal(2), 2, java.math.RoundingMode.HALF_UP);
        assertEquals(0, half.compareTo(Store.dec(payment, "paymentAmount")));
        assertEquals("check no. 1021", Store.str(payment, "paymentNotes"));
        assertEquals(0, order.getOrderAmount().subtract(half).compareTo(order.getAmountRemainingToBePaid()));
    }

    /** Cash over the total, the change kept as a tip. */
    @Test
    public void cashChangeKeptAsTip() throws Exception {
        OrderDetails order = order(4002L);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        screen.findViewById(R.id.payment_selection_type_cash_button).performClick();
        PaymentEditText tender = screen.findViewById(R.id.payment_selection_tender_amount_edit_text);
        tender.clearAmount();
        for (String key : new String[] {"5", "00"}) tender.appendDigit(key);
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.waitFor(() -> screen.findViewById(R.id.cash_back_apply_tip_button) != null, "the change screen");
        screen.findViewById(R.id.cash_back_apply_tip_button).performClick();

        SignedInStore.waitFor(() -> !payments(order, "CASH").isEmpty(), "the recorded payment");
        assertEquals(0, new BigDecimal("5.00").subtract(order.getOrderAmount()).compareTo(Store.dec(payments(order, "CASH").get(0), "tipAmount")));
    }

    private static void keyCard(PaymentActivity screen, String number) {
        ((TextView) screen.findViewById(R.id.payment_manual_first_edit)).setText("Pat");
        ((TextView) screen.findViewById(R.id.payment_manual_last_edit)).setText("Lee");
        ((TextView) screen.findViewById(R.id.payment_manual_card_edit)).setText(number);
        ((TextView) screen.findViewById(R.id.payment_manual_exp_date_edit)).setText("12/39");
        ((TextView) screen.findViewById(R.id.payment_manual_cvv_edit)).setText("123");
        ((TextView) screen.findViewById(R.id.payment_manual_zipcode_edit)).setText("62701");
        screen.findViewById(R.id.payment_manual_done_button).performClick();
        AppFlow.idle();
    }

    /** Sets one of the store's general settings on the server, as the back office does, and signs in again to load it. */
    private void storeSetting(String name, String value) throws Exception {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", name);
        setting.addProperty("paramValue", value);
        setting.addProperty("settingType", "general");
        store.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("generalSettings").add(setting);
        TestBackend.signInAndSyncStore();
    }

    /** The printer stand-ins' paper in a fresh folder, and a receipt printer added as the printer settings add it. */
    private static File receiptPrinter() throws IOException {
        File paper = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", paper.getPath());
        PrintingFlow.addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        return paper;
    }

    private static boolean resumed(PaymentActivity screen, Class<?> type) {
        return screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed());
    }

    private static String printed(File paper) {
        StringBuilder all = new StringBuilder();
        File[] jobs = paper.listFiles((dir, name) -> name.endsWith(".txt"));
        for (File job : jobs == null ? new File[0] : jobs) {
            try {
                all.append(new String(Files.readAllBytes(job.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return all.toString();
    }

    /** The given products on a new order, saved as the register saves it before it opens the payment screen. */
    private OrderDetails order(long... products) throws Exception {
        OrderManager orders = talnorio.getInstance().getDataStore();
        orders.createNewOrder();
        OrderDetails order = orders.getActiveOrder();
        for (long id : products) order.addProductOrderItem(OrderItem.orderItemWithMenuItem(talnorio.getInstance().getTransactionStore().findProductById(id)));
        order.calculateOrder();
        AtomicBoolean saved = new AtomicBoolean();
        orders.saveOrder(ApplicationProvider.getApplicationContext(), order, false, () -> saved.set(true));
        SignedInStore.waitFor(saved::get, "the saved order");
        return order;
    }
}
