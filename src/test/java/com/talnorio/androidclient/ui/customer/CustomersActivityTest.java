/*
 * Drives the customer screens against the backend that AppFlow holds. Each test seeds records in
 * the store under 5001, works the screens with clicks and typed text, then waits until the stored
 * records or the shown views match. The static helpers are shared steps: customers opens the list
 * from Home, editor finds the open edit dialog, houseAccount opens a customer's house-account tab,
 * and payInCash finishes the payment screen that tab starts. stored and houseBalance read the
 * server's customers back, while customerWithCredit, receiptPrinter and houseAccounts seed data or
 * settings and are called before the screens that show it are opened.
 */
package com.talnorio.androidclient.ui.customer;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;

/** Customers, from Home's card: the list, search, adding, editing and deleting a customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {

    /**
     * Turns on the CUSTOMERS feature before Home opens, then taps the Customers card and takes the
     * CustomersActivity it starts. callsEnded runs before returning, so callers such as
     * searchFindsTheCustomersThatMatch can count the list's rows without waiting.
     */
    static FragmentActivity customers(AppFlow flow) throws Exception {
        HomeFlow.feature(flow, "CUSTOMERS");
        Activity home = HomeFlow.home(flow);
        clickRow(home, R.id.home_recycler, home.getString(R.string.Customers));
        FragmentActivity customers = (FragmentActivity) flow.next(CustomersActivity.class);
        AppFlow.callsEnded();
        return customers;
    }

    static View editor(FragmentActivity activity) {
        // The edit dialog is found by its tag, the simple name of EditCustomerDialog. The assert
        // makes a missing or detached editor fail here, with a plain message, instead of as a null
        // view in the caller.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditCustomerDialog.class.getSimpleName());
        assertTrue(dialog != null && dialog.isAdded());
        return dialog.getView();
    }

    /**
     * Sets the whole text at once, with no key-by-key typing, so any listener sees a single
     * change.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Every customer of store 5001, since the predicate accepts all records; the tests that index
     * get(0) have seeded or saved exactly one.
     */
    static List<JsonObject> stored(AppFlow flow) {
        return flow.backend.store().list("customers", 5001, o -> true);
    }

    /**
     * One customer through its whole life on the screen: saved from the add button, changed from
     * its row, then deleted after a confirmation.
     */
    @Test
    public void addEditAndDeleteACustomer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity customers = customers(flow);
            AppFlow.click(customers, R.id.customer_activity_add_button);
            View editor = editor(customers);
            type(editor, R.id.customer_contact_firstname_edit, "Dana");
            type(editor, R.id.customer_contact_lastname_edit, "Reyes");
            type(editor, R.id.customer_contact_mobile_edit, "5550142");
            // The notes field is typed only after its tab is clicked and the looper is idle, which
            // is when that tab's views are in place.
            editor.findViewById(R.id.edit_customer_notes_tab).performClick();
            AppFlow.idle();
            type(editor, R.id.customer_notes_notes_edit, "Prefers oat milk");
            clickText(editor, customers.getString(R.string.Save));
            // The mobile and notes fields are checked against the server's phoneNumber and
            // userComment, the fields they are saved in.
            waitFor("the customer saved", () -> stored(flow).size() == 1);
            assertEquals("5550142", stored(flow).get(0).get("phoneNumber").getAsString());
            assertEquals("Prefers oat milk", stored(flow).get(0).get("userComment").getAsString());
            RecyclerView list = customers.findViewById(R.id.customer_recycler_view);
            waitFor("the list to show the customer", () -> list.getAdapter().getItemCount() == 1);

            // Tapping the row by its last name reopens the same editor, now filled with the saved
            // customer.
            clickRow(customers, R.id.customer_recycler_view, "Reyes");
            editor = editor(customers);
            type(editor, R.id.customer_contact_email_edit, "dana@example.com");
            clickText(editor, customers.getString(R.string.Save));
            waitFor("the change saved", () -> "dana@example.com".equals(stored(flow).get(0).get("email").getAsString()));
            assertEquals("dana@example.com", stored(flow).get(0).get("email").getAsString());

            AppFlow.callsEnded();
            clickRow(customers, R.id.customer_recycler_view, "Reyes");
            editor = editor(customers);
            // Delete first asks for confirmation; the positive button in the next step confirms
            // it, and only then is the record removed.
            editor.findViewById(R.id.customer_contact_delete_button).performClick();
            AppFlow.idle();
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            waitFor("the customer deleted", () -> stored(flow).isEmpty());
            // The screen's list is checked on its own because the server can be empty before the
            // adapter drops the row.
            waitFor("the list to drop the customer", () -> list.getAdapter().getItemCount() == 0);
        }
    }

    /** The device turns while a customer is open: what was typed before the turn is saved with what is typed after it. */
    @Test
    public void anEditTypedBeforeATurnIsSaved() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Seeded before the screen opens, so the list's first load already holds the row that
            // is tapped next.
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001);
            FragmentActivity customers = customers(flow);
            clickRow(customers, R.id.customer_recycler_view, "Reyes");
            type(editor(customers), R.id.customer_contact_email_edit, "dana@example.com");
            // Views from before the turn belong to the old activity, so the editor is looked up
            // again in the activity that turn returns. The email typed before the turn and checked
            // on the last line shows that the edit outlived the new activity.
            FragmentActivity turned = (FragmentActivity) AppFlow.turn();
            View editor = editor(turned);
            type(editor, R.id.customer_contact_mobile_edit, "5550142");
            clickText(editor, turned.getString(R.string.Save));
            waitFor("the change saved", () -> "5550142".equals(Store.str(stored(flow).get(0), "phoneNumber")));
            assertEquals("dana@example.com", Store.str(stored(flow).get(0), "email"));
        }
    }

    /**
     * Two customers are seeded and a search in lower case is expected to leave only the Park row.
     */
    @Test
    public void searchFindsTheCustomersThatMatch() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            for (String[] name : new String[][] {{"Dana", "Reyes"}, {"Lee", "Park"}}) {
                JsonObject customer = new JsonObject();
                customer.addProperty("firstName", name[0]);
                customer.addProperty("lastName", name[1]);
                flow.backend.store().put("customers", customer, 5001);
            }
            FragmentActivity customers = customers(flow);
            RecyclerView list = customers.findViewById(R.id.customer_recycler_view);
            // This is read without waiting because customers(flow) returns only after the calls
            // have ended.
            assertEquals(2, list.getAdapter().getItemCount());
            AppFlow.click(customers, R.id.customer_activity_search_button);
            // search_src_text is the text field inside the SearchView, the one that takes the
            // query.
            EditText search = customers.findViewById(R.id.customer_searchview).findViewById(R.id.search_src_text);
            search.setText("park");
            // The DONE editor action submits the query, just as the keyboard's done key would.
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor("the search's result", () -> list.getAdapter().getItemCount() == 1);
            // Tapping the Park row checks that the single row left is the customer who matched.
            clickRow(customers, R.id.customer_recycler_view, "Park");
        }
    }

    /** A customer on the server, with store credit issued to them (a refund's, say). */
    static long customerWithCredit(AppFlow flow) {
        // Three records are linked by the customer's id: the customer, a store credit of 15 with
        // the code SC0000000001 that the register test types in, and the credit transaction that
        // issued the 15.
        JsonObject customer = new JsonObject();
        customer.addProperty("firstName", "Dana");
        customer.addProperty("lastName", "Reyes");
        long id = flow.backend.store().put("customers", customer, 5001).get("id").getAsLong();
        JsonObject credit = new JsonObject();
        credit.addProperty("customerId", id);
        credit.addProperty("barCode", "SC0000000001");
        credit.addProperty("balance", 15);
        flow.backend.store().put("storecredits", credit, 5001);
        JsonObject issued = new JsonObject();
        issued.addProperty("customerId", id);
        issued.addProperty("creditTxnType", 0);
        issued.addProperty("issuedAmount", 15);
        issued.addProperty("balance", 15);
        // The transaction's date is now, in the form Store.date gives, so it shows up in the
        // history dated today.
        issued.addProperty("_date", backend.Store.date(System.currentTimeMillis(), null));
        flow.backend.store().put("storecredittxns", issued, 5001);
        return id;
    }

    /**
     * Deleting a customer who still has store credit is refused, and the record stays on the
     * server.
     */
    @Test
    public void aCustomerWithStoreCreditLeftIsNotDeleted() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            customerWithCredit(flow);
            FragmentActivity customers = customers(flow);
            clickRow(customers, R.id.customer_recycler_view, "Reyes");
            editor(customers).findViewById(R.id.customer_contact_delete_button).performClick();
            AppFlow.idle();
            // customerWithCredit left 15 on the credit, so the refusal message is shown instead of
            // the confirmation.
            assertTrue(AppFlow.dialogText().contains(customers.getString(R.string.EC_UnusedStoreCredit)));
            AppFlow.callsEnded();
            // The count is read after callsEnded, so a delete sent despite the message would
            // already have shown here.
            assertEquals(1, stored(flow).size());
        }
    }

    /**
     * The credit history lists what the server holds for the customer: the store credit issued, and
     * the value added to the house account and the balance paid off there, each with its amount.
     */
    @Test
    public void theHouseAccountShowsTheCreditHistory() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The house-account feature and setting are in place before customers(flow) opens Home
            // and the customer screens.
            houseAccounts(flow);
            customerWithCredit(flow);
            File paper = receiptPrinter(flow);
            FragmentActivity customers = customers(flow);
            View editor = houseAccount(customers);
            clickText(editor, customers.getString(R.string.AddAmount));
            ((CurrencyEditText) editor.findViewById(R.id.customer_houseaccount_add_amount_edit)).setAmount(new BigDecimal("20.00"));
            clickText(editor, customers.getString(R.string.Add));
            payInCash(flow);
            // The balance goes from 0 to 20 only when the cash payment that payInCash completes
            // has been applied on the server.
            waitFor("the value added", () -> houseBalance(flow).compareTo(new BigDecimal("20")) == 0);
            // Pay balance is offered only once the account has a balance, so the test waits for
            // its text before tapping it.
            waitFor("the pay-off offered", () -> AppFlow.find(editor, customers.getString(R.string.PayBalance)) != null);
            clickText(editor, customers.getString(R.string.PayBalance));
            payInCash(flow);
            // Paying off the 20 brings the balance back to 0, so signum is 0.
            waitFor("the account cleared", () -> houseBalance(flow).signum() == 0);

            editor.findViewById(R.id.customer_houseaccount_view_transaction_layout).performClick();
            AppFlow.idle();
            View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            RecyclerView list = history.findViewById(R.id.customer_transaction_recyclerview);
            // Three entries: the 15 issued by customerWithCredit, the 20 added and the 20 paid
            // off.
            waitFor("the three entries", () -> list.getAdapter().getItemCount() == 3);
            // The credit total of 35 is the 15 issued plus the 20 added; the payments total of 20
            // is the pay-off.
            assertEquals(CurrencyFormatter.formatRoundedCurrency(new BigDecimal("35")), ((TextView) history.findViewById(R.id.customer_transaction_store_credit_text)).getText().toString());
            assertEquals(CurrencyFormatter.formatRoundedCurrency(new BigDecimal("20")), ((TextView) history.findViewById(R.id.customer_transaction_payments_text)).getText().toString());
            String rows = com.talnorio.androidclient.ui.register.RegisterFlow.texts(list);
            assertTrue(rows, rows.contains(customers.getString(R.string.SC_Payment) + "\n"));
            assertTrue(rows, rows.contains(CurrencyFormatter.formatRoundedCurrency(new BigDecimal("20")) + "\n"));
            assertTrue(rows, rows.contains(CurrencyFormatter.formatRoundedCurrency(new BigDecimal("15")) + "\n"));

            // printed row by row: the payment's row ends in the balance it left
            history.findViewById(R.id.customer_transaction_print_image).performClick();
            // With (?s), the dots also span lines. A line must start with the Payment label, hold
            // any text that has no line break, and end in the zero balance formatted as currency,
            // allowing trailing spaces before its line break. Zero is what paying off 20 of 20
            // leaves.
            String payment = "(?s).*\n" + customers.getString(R.string.Payment) + " [^\n]*" + java.util.regex.Pattern.quote(CurrencyFormatter.formatCurrency(BigDecimal.ZERO)) + "\\s*\n.*";
            waitFor("the payment's row on the printer's paper", () -> PrintingFlow.printed(paper).matches(payment));
        }
    }

    /** The store's receipt printer on the server, its paper in a fresh folder. */
    static File receiptPrinter(AppFlow flow) throws Exception {
        // A fresh temporary folder for each call, so paper from an earlier test never matches.
        File paper = Files.createTempDirectory("printer-out").toFile();
        // The system property printer.out holds the folder's path; the test later reads the same
        // folder back through PrintingFlow.printed.
        System.setProperty("printer.out", paper.getPath());
        // Saved as the default receipt printer for every category, so the print taps in these
        // tests have a printer to send to.
        flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                + " macAddress: '00:00:00:00:00:02', defaultReceiptPrinter: true, allCategory: true}").getAsJsonObject(), 5001);
        return paper;
    }

    /**
     * A customer's paid order is listed on the orders tab, and its receipt is shown, printed and
     * e-mailed to the customer's own address.
     */
    @Test
    public void aCustomersOrdersAndAReceipt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject customer = JsonParser.parseString("{firstName: Dana, lastName: Reyes, email: 'dana@example.com'}").getAsJsonObject();
            long id = flow.backend.store().put("customers", customer, 5001).get("id").getAsLong();
            File paper = receiptPrinter(flow);
            // A paid order of 12.5 with no items and the transaction code R-1001, which the row,
            // the receipt and the printed paper are matched on.
            JsonObject order = JsonParser.parseString("{orderStatus: PAID, orderAmount: 12.5, transactionCode: 'R-1001', orderItems: []}").getAsJsonObject();
            // customerId links the order to the customer, so it appears on that customer's orders
            // tab.
            order.addProperty("customerId", id);
            order.addProperty("orderCreationTime", Store.date(System.currentTimeMillis(), null));
            flow.backend.store().put("orders", order, 5001);

            FragmentActivity customers = customers(flow);
            clickRow(customers, R.id.customer_recycler_view, "Reyes");
            View editor = editor(customers);
            editor.findViewById(R.id.edit_customer_orders_tab).performClick();
            AppFlow.idle();
            RecyclerView orders = editor.findViewById(R.id.customer_orders_recyclerview);
            waitFor("the customer's orders", () -> orders.getAdapter().getItemCount() == 1);
            clickRow(editor, R.id.customer_orders_recyclerview, "R-1001");
            TextView receipt = editor.findViewById(R.id.customer_orders_receipt_order_num);
            // The receipt counts as shown only when its view is visible and holds the order's
            // code.
            waitFor("the receipt", () -> receipt.isShown() && receipt.getText().toString().contains("R-1001"));

            editor.findViewById(R.id.customer_orders_receipt_print).performClick();
            AppFlow.idle();
            waitFor("the receipt on the printer's paper", () -> PrintingFlow.printed(paper).contains("R-1001"));
            editor.findViewById(R.id.customer_orders_receipt_email).performClick();
            AppFlow.idle();
            // The e-mail form is the fragment tagged NavDialogFragment, and it is expected to be
            // filled in with the customer's stored e-mail.
            View form = customers.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            assertEquals("dana@example.com", ((TextView) form.findViewById(R.id.send_email_address_edit_text)).getText().toString());
            form.findViewById(R.id.send_email_send_button).performClick();
            // Sending is proved by a notification record of kind RECEIPT addressed to the
            // customer.
            waitFor("the receipt e-mail", () -> flow.backend.store().list("notifications", 5001,
                    n -> "dana@example.com".equals(Store.str(n, "to")) && "RECEIPT".equals(Store.str(n, "kind"))).size() > 0);
        }
    }

    /** The house-account tab of the customer Reyes. */
    static View houseAccount(FragmentActivity customers) {
        // Finds the row by the text Reyes, so it only works for tests that seeded a customer with
        // that last name.
        clickRow(customers, R.id.customer_recycler_view, "Reyes");
        View editor = editor(customers);
        editor.findViewById(R.id.edit_customer_houseaccount_tab).performClick();
        AppFlow.idle();
        return editor;
    }

    /**
     * Pays the order the screen opened the payment screen for in cash, skips the receipt, and comes
     * back (AppFlow hands the result on and resumes the screen under it).
     */
    static void payInCash(AppFlow flow) {
        // Takes the PaymentActivity that the tab's Add or Pay balance just started.
        PaymentActivity payment = flow.next(PaymentActivity.class);
        payment.findViewById(R.id.payment_selection_type_cash_button).performClick();
        payment.findViewById(R.id.payment_selection_pay_button).performClick();
        waitFor("the receipt options", () -> PayingFlow.resumed(payment, ReceiptOptionsFragment.class));
        payment.findViewById(R.id.receipt_options_skip_button).performClick();
        // The wait ends when the payment screen is finishing, so that the tab under it runs again
        // before the caller checks its balance.
        waitFor("the payment screen to close", payment::isFinishing);
        AppFlow.callsEnded();
    }

    /** House accounts on, as the back office turns them on: the feature and the store's setting. */
    static void houseAccounts(AppFlow flow) {
        // Both are needed: the HOUSE_ACCOUNTS feature, and customerStoreCreditEnabled set to true
        // among the store's general settings.
        HomeFlow.feature(flow, "HOUSE_ACCOUNTS");
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", "customerStoreCreditEnabled");
        setting.addProperty("paramValue", "true");
        setting.addProperty("settingType", "general");
        // The setting is added to the generalSettings array of the object that HomeFlow.settings
        // returns.
        HomeFlow.settings(flow).getAsJsonArray("generalSettings").add(setting);
    }

    /** The customer's house-account balance on the server. */
    static BigDecimal houseBalance(AppFlow flow) {
        // Reads creditAccount.balance of the first stored customer, which is the only one in the
        // tests that call this.
        return Store.dec(Store.obj(stored(flow).get(0), "creditAccount"), "balance");
    }

    /** Add value to a customer's house account: the amount paid in cash, the account credited on the server and on screen. */
    @Test
    public void addValueToTheHouseAccount() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            houseAccounts(flow);
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001);
            FragmentActivity customers = customers(flow);
            View editor = houseAccount(customers);
            TextView balance = editor.findViewById(R.id.customer_houseaccount_balance_amount);
            // A new customer shows a house-account balance of zero before anything is added.
            assertEquals(CurrencyFormatter.formatCurrency(BigDecimal.ZERO), balance.getText().toString());
            clickText(editor, customers.getString(R.string.AddAmount));
            ((CurrencyEditText) editor.findViewById(R.id.customer_houseaccount_add_amount_edit)).setAmount(new BigDecimal("20.00"));
            clickText(editor, customers.getString(R.string.Add));
            payInCash(flow);
            waitFor("the account credited", () -> houseBalance(flow).compareTo(new BigDecimal("20")) == 0);
            // The screen shows the 20.00 only after the tab reloads, so this is waited on after
            // the server's balance.
            waitFor("the balance on screen", () -> CurrencyFormatter.formatCurrency(new BigDecimal("20.00")).equals(balance.getText().toString()));
        }
    }

    /** Pay off a house account's balance: the balance paid out in cash, the account cleared on the server and on screen. */
    @Test
    public void payOffTheHouseAccountBalance() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            houseAccounts(flow);
            // The customer starts with a balance of 20 in creditAccount, so the tab opens with an
            // amount to pay off.
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes, creditAccount: {balance: 20}}").getAsJsonObject(), 5001);
            FragmentActivity customers = customers(flow);
            View editor = houseAccount(customers);
            TextView balance = editor.findViewById(R.id.customer_houseaccount_balance_amount);
            assertEquals(CurrencyFormatter.formatCurrency(new BigDecimal("20.00")), balance.getText().toString());
            clickText(editor, customers.getString(R.string.PayBalance));
            payInCash(flow);
            waitFor("the account cleared", () -> houseBalance(flow).signum() == 0);
            waitFor("the balance on screen", () -> CurrencyFormatter.formatCurrency(BigDecimal.ZERO).equals(balance.getText().toString()));
        }
    }

    /** A cashier adds value only with an admin's PIN: none, or a wrong one, shows the app's message. */
    @Test
    public void aCashierAddsValueWithTheAdminPin() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            houseAccounts(flow);
            // This test signs in through the PIN screen and not through customers(flow), so it
            // turns on CUSTOMERS itself.
            HomeFlow.feature(flow, "CUSTOMERS");
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001);
            AppFlow.addCashier(flow.backend, "Casey", "Cashier");
            Activity pin = flow.pinScreen();
            AppFlow.enterPin(pin, "222222");
            AppFlow.click(pin, R.id.calc_signin);
            Activity home = flow.nextAmong(HomeActivity.class);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Customers));
            FragmentActivity customers = (FragmentActivity) flow.next(CustomersActivity.class);
            AppFlow.callsEnded();
            View editor = houseAccount(customers);
            clickText(editor, customers.getString(R.string.AddAmount));
            ((CurrencyEditText) editor.findViewById(R.id.customer_houseaccount_add_amount_edit)).setAmount(new BigDecimal("20.00"));
            clickText(editor, customers.getString(R.string.Add));
            // With no admin PIN typed, Add shows AdminPinRequired and starts no payment.
            assertTrue(AppFlow.dialogText().contains(customers.getString(R.string.AdminPinRequired)));
            type(editor, R.id.customer_houseaccount_add_amount_admin_edit, "999999");
            clickText(editor, customers.getString(R.string.Add));
            // A PIN that is not accepted shows InvalidAdminPin.
            assertTrue(AppFlow.dialogText().contains(customers.getString(R.string.InvalidAdminPin)));
            type(editor, R.id.customer_houseaccount_add_amount_admin_edit, "123456");
            clickText(editor, customers.getString(R.string.Add));
            // With a PIN that is accepted, Add starts the payment screen.
            waitFor("the payment screen", () -> flow.started(PaymentActivity.class));
        }
    }
}
