package com.talnorio.androidclient.ui.payment;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolix.mpos.sdk.Ingenico;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;
import com.talnorio.androidclient.ui.order.ClosedOrderActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.order.RefundFlow;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import backend.Store;
import unnamed.CashDrawerTest;
import unnamed.ClosedOrdersListFragment;
import unnamed.ManualCardEntryFragment;
import unnamed.CurrencyFormatter;
import unnamed.StoreCreditReceiptFragment;
import unnamed.ReceiptOptionsFragment;
import unnamed.PrintingFlow;
import unnamed.ServerEnvironment;
import unnamed.SignOnDeviceFragment;
import unnamed.TerminalIdSelectionFragment;
import unnamed.TipOnDeviceFragment;

/**
 * The tenders and receipt choices of the payment screen as a user reaches it from the app's start
 * (sign-in, Home, Register, an Espresso on the order, Pay), each checked on the screen and in the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTendersTest {

    /** Text on the receipt options: the number typed sends nothing until Send; then the server texts the receipt. */
    @Test
    public void receiptByText() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = pay(flow, HomeFlow.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_check_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            click(pay, R.id.receipt_options_text_button);
            waitFor("the phone number form", () -> pay.findViewById(R.id.send_text_phone_edit_text) != null);
            ((TextView) pay.findViewById(R.id.send_text_phone_edit_text)).setText(" 2175550123 ");
            AppFlow.callsEnded();
            assertTrue(texts(flow).isEmpty());

            PayingFlow.tap(pay.findViewById(R.id.send_text_send_button));
            waitFor("the texted receipt", () -> !texts(flow).isEmpty());
            JsonObject sent = texts(flow).get(0);
            assertEquals("2175550123", Store.str(sent, "to"));
            assertEquals(1, texts(flow).size());
            waitFor("the app's word that it was sent", () -> pay.getString(R.string.TextSent).equals(ShadowToast.getTextOfLatestToast()));
            queueSent();
        }
    }

    /** Text on the receipt options while the server is out of reach: the app says the text did not go. */
    @Test
    public void receiptByTextWithTheServerOutOfReachSaysSo() throws Exception {
        sendReceiptWithTheServerOutOfReach(R.id.receipt_options_text_button, R.id.send_text_phone_edit_text, "2175550123", R.id.send_text_send_button);
    }

    /** Email on the receipt options while the server is out of reach: the app says the email did not go. */
    @Test
    public void receiptByEmailWithTheServerOutOfReachSaysSo() throws Exception {
        sendReceiptWithTheServerOutOfReach(R.id.receipt_options_email_button, R.id.send_email_address_edit_text, "pat@example.com", R.id.send_email_send_button);
    }

    /** A cash sale's receipt sent through one of the receipt options after the server has stopped; waits for the connection alert. */
    private static void sendReceiptWithTheServerOutOfReach(int option, int field, String to, int send) throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = pay(flow, HomeFlow.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_check_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            click(pay, option);
            waitFor("the receipt form", () -> pay.findViewById(field) != null);
            ((TextView) pay.findViewById(field)).setText(to);
            queueSent();
            flow.backend.stop();
            PayingFlow.tap(pay.findViewById(send));
            waitFor("the app's word that the receipt did not go", () -> AppFlow.dialogText().contains(pay.getString(R.string.CheckInternetConnection)));
        }
    }

    /**
     * A cash sale's items refunded as store credit from its closed order, then the credit's code
     * as the tender of the next sale: an unknown code is not found, the credit's code pays and its
     * balance drops on the server.
     */
    @Test
    public void payWithStoreCreditByItsCode() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "HOUSE_ACCOUNTS");
            Activity home = HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
            RegisterActivity register = flow.next(RegisterActivity.class);
            PaymentActivity sale = pay(flow, register, "Latte");
            click(sale, R.id.payment_selection_type_cash_button);
            click(sale, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(sale, ReceiptOptionsFragment.class));
            click(sale, R.id.receipt_options_skip_button);
            waitFor("the sale to end", sale::isFinishing);
            register.onBackPressed();

            clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
            OrdersActivity orders = flow.next(OrdersActivity.class);
            click(orders, R.id.orders_pager_close_text);
            AppFlow.callsEnded();
            JsonObject sold = flow.backend.store().list("orders", 5001, o -> true).get(0);
            clickRow(RefundFlow.shown(orders, ClosedOrdersListFragment.class).getView(), R.id.orders_list_recyclerview, Store.str(sold, "transactionCode"));
            ClosedOrderActivity closed = flow.next(ClosedOrderActivity.class);
            click(closed, R.id.closed_order_return_items_button);
            click(closed, R.id.refund_return_select_fragment_select_all_button);
            next(closed);
            click(closed, R.id.refund_items_store_credit_button);
            next(closed);
            waitFor("the store credit", () -> RefundFlow.shown(closed, StoreCreditReceiptFragment.class) != null);
            // Close on the store credit receipt: the refunded order is no longer the register's
            closeButton(closed.findViewById(R.id.closed_order_nav_header)).performClick();
            AppFlow.callsEnded();
            JsonObject credit = flow.backend.store().list("storecredits", 5001, c -> true).get(0);
            BigDecimal issued = Store.dec(credit, "balance");

            orders.onBackPressed();
            PaymentActivity pay = pay(flow, home, "Espresso");
            click(pay, R.id.payment_selection_type_store_credit_button);
            waitFor("the store credit code entry", () -> PayingFlow.resumed(pay, StoreCreditEntryFragment.class));
            ((TextView) pay.findViewById(R.id.store_credit_entry_edit_text)).setText("SC0000000000");
            PayingFlow.tap(pay.findViewById(R.id.store_credit_entry_search_button));
            waitFor("the app's word that there is no such credit", () -> AppFlow.dialogText().contains(pay.getString(R.string.NoResultsFound)));
            ShadowDialog.getLatestDialog().dismiss();
            ((TextView) pay.findViewById(R.id.store_credit_entry_edit_text)).setText(Store.str(credit, "barCode"));
            PayingFlow.tap(pay.findViewById(R.id.store_credit_entry_search_button));
            waitFor("the store credit's amount", () -> PayingFlow.resumed(pay, StoreCreditConfirmPaymentFragment.class));
            assertEquals(CurrencyFormatter.formatCurrency(issued), AppFlow.text(pay, R.id.store_credit_confirm_balance_amount));
            click(pay, R.id.store_credit_pay_button);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            waitFor("the store credit payment", () -> !sales(flow, "STORECRT").isEmpty());
            AppFlow.callsEnded();
            JsonObject payment = sales(flow, "STORECRT").get(0);
            BigDecimal total = new BigDecimal("2.71");
            assertEquals(0, total.compareTo(Store.dec(payment, "paymentAmount")));
            queueSent();
            assertEquals(0, issued.subtract(total).compareTo(Store.dec(flow.backend.store().list("storecredits", 5001, c -> true).get(0), "balance")));
        }
    }

    /** A part of a code lists the credits found by their customer; a credit issued to no customer is picked too. */
    @Test
    public void aCreditWithoutACustomerIsPickedByPartOfItsCode() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "HOUSE_ACCOUNTS");
            flow.backend.store().put("storecredits", JsonParser.parseString("{barCode: SC0000000777, issuedAmount: 10, balance: 10}").getAsJsonObject(), 5001);
            PaymentActivity pay = pay(flow, HomeFlow.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_store_credit_button);
            waitFor("the store credit code entry", () -> PayingFlow.resumed(pay, StoreCreditEntryFragment.class));
            ((TextView) pay.findViewById(R.id.store_credit_entry_edit_text)).setText("0777");
            PayingFlow.tap(pay.findViewById(R.id.store_credit_entry_search_button));
            waitFor("the credits by customer", () -> PayingFlow.resumed(pay, StoreCreditCustomerSelectFragment.class));
            ViewGroup customers = pay.findViewById(R.id.store_credit_customer_select_recycler_view);
            customers.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            customers.layout(0, 0, 1280, 2400);
            AppFlow.idle();
            customers.getChildAt(0).performClick();
            waitFor("the credits of no customer", () -> PayingFlow.resumed(pay, StoreCreditSelectFragment.class));
        }
    }

    /**
     * The store asks for signatures on the device: after the reader's card is authorised, the
     * customer picks the second tip (18%) and signs; the tip is adjusted and captured on the card
     * service, lands on the payment in the backend with the signature, and shows on the printed
     * receipt.
     */
    @Test
    public void tipAndSignatureOnTheDevice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            PaymentActivity pay = tipsOnTheDevice(flow);
            click(pay, R.id.tip_on_device_second_tip_button);
            click(pay, R.id.tip_on_device_accept_button);
            waitFor("the signature pad", () -> PayingFlow.resumed(pay, SignOnDeviceFragment.class));
            AppFlow.sign(pay.findViewById(R.id.signature_capture_signature_pad));
            click(pay, R.id.sign_on_device_accept_signature_button);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            queueSent();
            AppFlow.callsEnded();
            BigDecimal tip = new BigDecimal("0.49");
            JsonObject payment = flow.backend.store().list("payments", 5001, p -> "CCRD".equals(Store.str(p, "paymentType"))).get(0);
            assertEquals(0, tip.compareTo(Store.dec(payment, "tipAmount")));
            assertTrue(Store.str(payment, "signature").length() > 100);
            JsonObject capture = flow.backend.store().list("cardtxns", 0, t -> "capture".equals(Store.str(t, "kind"))).get(0);
            assertEquals(Store.str(payment, "processorTransactionCode").split(":")[0], Store.str(capture, "originalTransactionId"));
            assertEquals(49, Store.lng(capture, "tipAmount"));
            click(pay, R.id.receipt_options_print_button);
            waitFor("the tip on the printed receipt", () -> PrintingFlow.printed(paper).matches("(?s).*\nTip +\\$0\\.49\n.*"));
        }
    }

    /** No tip on the device, then the signature: it is saved on the card payment, and no tip is adjusted or captured. */
    @Test
    public void noTipThenTheSignatureIsSaved() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = tipsOnTheDevice(flow);
            click(pay, R.id.tip_on_device_no_tip_button);
            click(pay, R.id.tip_on_device_accept_button);
            waitFor("the signature pad", () -> PayingFlow.resumed(pay, SignOnDeviceFragment.class));
            AppFlow.sign(pay.findViewById(R.id.signature_capture_signature_pad));
            click(pay, R.id.sign_on_device_accept_signature_button);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            waitFor("the signature on the payment", () -> flow.backend.store().list("payments", 5001, p -> Store.str(p, "signature") != null).size() == 1);
            queueSent();
            AppFlow.callsEnded();
            JsonObject payment = flow.backend.store().list("payments", 5001, p -> "CCRD".equals(Store.str(p, "paymentType"))).get(0);
            assertEquals(0, Store.dec(payment, "tipAmount").signum());
            assertTrue(flow.backend.store().list("cardtxns", 0, t -> "capture".equals(Store.str(t, "kind"))).isEmpty());
        }
    }

    /** The store's terminal data on the server, the owner signed in, an Espresso on the register, Pay, Credit: the payment screen. */
    private static PaymentActivity creditPayment(AppFlow flow) throws Exception {
        SignedInStore.putTerminalData(ServerEnvironment.getCustomServerUrl(flow.app));
        Activity home = HomeFlow.home(flow);
        waitFor("the terminal id", () -> "T1001".equals(TerminalId.INSTANCE.getTerminalId()));
        PaymentActivity pay = pay(flow, home, "Espresso");
        click(pay, R.id.payment_selection_type_credit_button);
        return pay;
    }

    /** A store that has the customer sign on the device, its reader's card authorised for an Espresso: the tips on the device. */
    private static PaymentActivity tipsOnTheDevice(AppFlow flow) throws Exception {
        setting(flow, "signingMethod", "2");
        PaymentActivity pay = creditPayment(flow);
        payOnTheReader(pay);
        waitFor("the tips on the device", () -> PayingFlow.resumed(pay, TipOnDeviceFragment.class));
        return pay;
    }

    /**
     * Two terminal ids on the store's card service account and none chosen on this device: the
     * first card payment asks which; the one tapped is kept in the store's settings and the card
     * is charged under it.
     */
    @Test
    public void terminalIdChosenAtTheFirstCardPayment() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            for (JsonElement param : HomeFlow.settings(flow).getAsJsonObject("gatewayInfo").getAsJsonArray("processorConfig")) {
                JsonObject config = param.getAsJsonObject();
                if (Store.str(config, "paramName").equals("terminalID")) config.addProperty("paramValue", "T1001,T1002");
                if (Store.str(config, "paramName").equals("transactionKey")) config.addProperty("paramValue", "K1001,K1002");
            }
            PaymentActivity pay = pay(flow, HomeFlow.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_credit_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the terminal ids", () -> PayingFlow.resumed(pay, TerminalIdSelectionFragment.class));
            clickRow(pay, R.id.terminal_id_selection_recycler_view, "T1002");
            waitFor("the tenders again", () -> PayingFlow.resumed(pay, PaymentSelectionFragment.class));
            payOnTheReader(pay);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            queueSent();
            AppFlow.callsEnded();
            JsonObject terminal = Store.objects(HomeFlow.settings(flow).getAsJsonArray("generalSettings")).stream().filter(g -> "kTerminalId".equals(Store.str(g, "paramName"))).findFirst().get();
            assertEquals("T1002", Store.str(terminal, "paramValue"));
            List<JsonObject> sessions = flow.backend.store().list("cardsessions", 5001, s -> true);
            assertTrue(sessions.stream().allMatch(s -> "T1002".equals(Store.str(s, "username"))));
            assertEquals(1, flow.backend.store().list("cardtxns", 5001, t -> "Approved".equals(Store.str(t, "responseCode"))).size());
        }
    }

    /**
     * The house account as the tender: the order's customer, attached on the register, has $20.00
     * on the account; the account's balance shows, the order is charged to it, and on the server
     * the account drops by the order's amount and its history holds the charge.
     */
    @Test
    public void houseAccountPaysTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "HOUSE_ACCOUNTS");
            setting(flow, "customerStoreCreditEnabled", "true");
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes, creditAccount: {balance: 20}}").getAsJsonObject(), 5001);
            RegisterActivity register = RegisterFlow.register(flow);
            RegisterFlow.tapMenu(register, "Espresso");
            EditText name = ((CustomerEditText) register.findViewById(R.id.order_restaurant_header_customer_edit_layout)).getEditText();
            name.requestFocus();
            for (String key : new String[] {"R", "e", "y"}) name.append(key);
            AppFlow.idle();
            View lookup = shadowOf(flow.app).getLatestPopupWindow().getContentView();
            waitFor("the customers found", () -> RegisterFlow.texts(lookup.findViewById(R.id.customer_lookup_recycler_view)).contains("Dana Reyes"));
            clickRow(lookup, R.id.customer_lookup_recycler_view, "Dana Reyes");
            RegisterFlow.tapPay(register);
            PaymentActivity pay = flow.next(PaymentActivity.class);
            click(pay, R.id.payment_selection_type_store_credit_button);
            waitFor("the customer's credits", () -> PayingFlow.resumed(pay, StoreCreditSelectFragment.class));
            assertEquals(CurrencyFormatter.formatCurrency(new BigDecimal("20.00")), AppFlow.text(pay, R.id.store_credit_select_house_account_balance));
            PayingFlow.tap(pay.findViewById(R.id.store_credit_select_house_account_redeem_button));
            waitFor("the house account payment", () -> PayingFlow.resumed(pay, StoreCreditConfirmPaymentFragment.class));
            click(pay, R.id.store_credit_pay_button);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            queueSent();
            AppFlow.callsEnded();
            BigDecimal total = new BigDecimal("2.71");
            assertEquals(0, total.compareTo(Store.dec(sales(flow, "STORECRT").get(0), "paymentAmount")));
            assertEquals(0, new BigDecimal("20").subtract(total).compareTo(Store.dec(Store.obj(flow.backend.store().list("customers", 5001, c -> true).get(0), "creditAccount"), "balance")));
            JsonObject charge = flow.backend.store().list("storecredittxns", 5001, t -> true).get(0);
            assertEquals(1, Store.lng(charge, "creditTxnType"));
            assertEquals(0, total.compareTo(Store.dec(charge, "issuedAmount")));
        }
    }

    /**
     * Cash with the store's drawer managed and no shift open: Cash asks for a shift first; the
     * shift opened there with its opening balance, cash pays the order.
     */
    @Test
    public void cashAsksForAnOpenShift() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = pay(flow, CashDrawerTest.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_cash_button);
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().startsWith(pay.getString(R.string.OpenCashDrawerShift) + "\n"));
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            CashDrawerTest.enterAmount(R.id.open_shift_edit_text, "5000");
            waitFor("the shift opened", () -> CashDrawerTest.shifts(flow).size() == 1);
            assertEquals(0, new BigDecimal("50").compareTo(Store.dec(CashDrawerTest.shifts(flow).get(0), "shiftOpeningBal")));
            AppFlow.callsEnded();
            click(pay, R.id.payment_selection_type_cash_button);
            click(pay, R.id.payment_selection_pay_button);

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            waitFor("the cash payment", () -> !sales(flow, "CASH").isEmpty());
            assertEquals(0, new BigDecimal("2.71").compareTo(Store.dec(sales(flow, "CASH").get(0), "paymentAmount")));
            queueSent();
        }
    }

    /** A retail store's check over the total: the overage is paid back as cash, a cash back entry on the order. */
    @Test
    public void retailCheckOverTheTotalGivesCashBack() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject merchant = flow.backend.store().get("merchants", 5001, 0);
            merchant.getAsJsonObject("details").addProperty("industryTypeCode", "Retail");
            merchant.getAsJsonObject("settings").addProperty("businessType", "Retail");
            RegisterActivity register = RegisterFlow.register(flow);
            RegisterFlow.tapMenu(register, "Espresso");
            RegisterFlow.tapPay(register);
            PaymentActivity pay = flow.next(PaymentActivity.class);
            OrderDetails order = talnorio.getInstance().getOrderManager().getActiveOrder();
            click(pay, R.id.payment_selection_type_check_button);
            PaymentEditText tender = pay.findViewById(R.id.payment_selection_tender_amount_edit_text);
            tender.clearAmount();
            for (String key : new String[] {"1", "0", "00"}) tender.appendDigit(key);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));

            BigDecimal cashBack = order.getOrderAmount().subtract(new BigDecimal("10.00"));
            assertTrue(order.getPaymentDetails().stream().anyMatch(p -> p.isCashPayment() && cashBack.compareTo(p.getPaymentAmount()) == 0));
            queueSent();
        }
    }

    /**
     * The store asks for the ZIP of a keyed card: a short ZIP is refused on its field and nothing
     * is charged; the whole ZIP is charged.
     */
    @Test
    public void keyedCardNeedsTheWholeZip() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            setting(flow, "zipRequiredManualEntry", "true");
            PaymentActivity pay = creditPayment(flow);
            click(pay, R.id.payment_selection_manual_entry_button);
            waitFor("the card entry", () -> PayingFlow.resumed(pay, ManualCardEntryFragment.class));
            ((TextView) pay.findViewById(R.id.payment_manual_first_edit)).setText("Pat");
            ((TextView) pay.findViewById(R.id.payment_manual_last_edit)).setText("Lee");
            ((TextView) pay.findViewById(R.id.payment_manual_card_edit)).setText("4111111111111111");
            ((TextView) pay.findViewById(R.id.payment_manual_exp_date_edit)).setText("12/39");
            ((TextView) pay.findViewById(R.id.payment_manual_cvv_edit)).setText("123");
            TextView zip = pay.findViewById(R.id.payment_manual_zipcode_edit);
            zip.setText("970");
            click(pay, R.id.payment_manual_done_button);
            assertEquals(pay.getString(R.string.payment_manual_error_msg, pay.getString(R.string.payment_manual_error_zip_code)), String.valueOf(zip.getError()));
            AppFlow.callsEnded();
            assertTrue(flow.backend.store().list("cardtxns", 0, t -> true).isEmpty());

            zip.setText("97031");
            click(pay, R.id.payment_manual_done_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            queueSent();
            assertEquals("XXXXXXXXXXXX1111", Store.str(sales(flow, "CCRD").get(0), "cardNumber"));
        }
    }

    /**
     * Taps Pay and plugs the card reader in, unless an earlier sale of this process left it plugged
     * in: the app then goes on with it and waits for no attach.
     */
    private static void payOnTheReader(PaymentActivity pay) throws InterruptedException {
        boolean plugged = Ingenico.getInstance().device().connected();
        click(pay, R.id.payment_selection_pay_button);
        if (!plugged) SignedInStore.attachReader();
    }

    /** Opens the register from Home, taps the products on the order and Pay: the payment screen. */
    public static PaymentActivity pay(AppFlow flow, Activity home, String... products) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
        return pay(flow, flow.next(RegisterActivity.class), products);
    }

    /** Taps the products on the register's order and Pay: the payment screen. */
    public static PaymentActivity pay(AppFlow flow, RegisterActivity register, String... products) {
        for (String product : products) clickRow(register, R.id.main_menu_fragment_items_recyclerview, product);
        RegisterFlow.tapPay(register);
        return flow.next(PaymentActivity.class);
    }

    /** Waits until the app's queue has sent its calls (payments, refunds), so that none reaches the next test's backend. */
    public static void queueSent() {
        waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getOfflineQueueManager().hasPendingTasks());
    }

    /** Taps the closed order screen's Next once it is enabled (the selection's total is calculated on the app's single thread). */
    public static void next(ClosedOrderActivity screen) {
        View header = screen.findViewById(R.id.closed_order_nav_header);
        waitFor("Next to be enabled", () -> AppFlow.find(header, screen.getString(R.string.Next)).isEnabled());
        AppFlow.clickText(header, screen.getString(R.string.Next));
    }

    /** The nav header's image button that shows (Close: one of its two image buttons shows at a time). */
    private static View closeButton(View view) {
        if (view instanceof ImageView && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = closeButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Sets one of the store's general settings on the server, as the back office does, before the app signs in. */
    private static void setting(AppFlow flow, String name, String value) {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", name);
        setting.addProperty("paramValue", value);
        setting.addProperty("settingType", "general");
        HomeFlow.settings(flow).getAsJsonArray("generalSettings").add(setting);
    }

    /** The sales paid with the given tender that the server recorded. */
    private static List<JsonObject> sales(AppFlow flow, String type) {
        return flow.backend.store().list("payments", 5001, p -> type.equals(Store.str(p, "paymentType")) && "SALE".equals(Store.str(p, "transactionType")));
    }

    /** The receipts the server was asked to send by text (notification category 1). */
    private static List<JsonObject> texts(AppFlow flow) {
        return flow.backend.store().list("notifications", 5001, n -> n.has("request") && Store.lng(n.getAsJsonObject("request"), "notificationCat") == 1);
    }
}
