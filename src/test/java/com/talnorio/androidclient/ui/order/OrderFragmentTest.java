/*
 * Tests the register's order panel under Robolectric on a landscape tablet configuration. Each
 * test enters items with tapMenu and then presses one of the panel's buttons. Outcomes are read
 * from the backend store's orders as JSON, from the panel's item texts, and, in tests wrapped in
 * PrintingFlow, from the printed paper. printer must run before register(), so the printer is on
 * the server when the app loads. Work that finishes off the UI thread is polled with waitFor.
 */
package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapOrderItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.AdminPinVoidDialog;
import unnamed.PrintingFlow;

/** The order panel of the register: save, pay, send to the kitchen, print the bill, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrderFragmentTest {

    /** The store's open orders on the server that hold the named item. */
    private static List<JsonObject> ordersWith(AppFlow flow, String item) {
        // An order matches when its JSON text holds the name in quotes, so "Latte" matches a line
        // named Latte but not one named Iced Latte.
        return flow.backend.store().list("orders", 5001, o -> String.valueOf(o).contains("\"" + item + "\""));
    }

    /** A kitchen and receipt printer of the store on the server, which the sign-in loads with the menu. */
    private static void printer(AppFlow flow) {
        // Marked for every category and as the default receipt printer, so the same printer serves
        // both the kitchen ticket and the bill tests.
        flow.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: 'TM-U220', ipAddress: '127.0.0.1',"
                + " macAddress: '00:00:00:00:00:01', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
    }

    @Test
    public void saveKeepsTheOrderOnTheServerAndClearsThePanel() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            RegisterFlow.calculated(register);
            click(register, R.id.order_save_button);
            // Exactly one saved order with a Latte; two would mean Save wrote the order twice.
            waitFor("the saved order", () -> ordersWith(flow, "Latte").size() == 1);
            waitFor("the cleared order", () -> !orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void payOpensThePaymentScreenForTheSavedOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            // Pay both saves the order and opens PaymentActivity, so both are awaited.
            RegisterFlow.tapPay(register);
            waitFor("the payment screen", () -> flow.started(PaymentActivity.class));
            waitFor("the saved order", () -> ordersWith(flow, "Espresso").size() == 1);
        }
    }

    @Test
    public void sendPrintsTheKitchenTicket() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            printer(printing.ui);
            RegisterActivity register = register(printing.ui);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            click(register, R.id.order_send_button);
            // waitForPrinted returns the paper once "[cut]", the end of a ticket, has been
            // printed.
            String paper = printing.waitForPrinted("[cut]");
            // Items appear on the ticket in the order they were tapped.
            assertTrue(paper, paper.matches("(?s).*Items +\n+Latte +\n+Espresso +\n.*"));
            waitFor("the sent order", () -> ordersWith(printing.ui, "Latte").size() == 1);
        }
    }

    @Test
    public void printPrintsTheBill() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            printer(printing.ui);
            RegisterActivity register = register(printing.ui);
            tapMenu(register, "Latte");
            RegisterFlow.calculated(register);
            click(register, R.id.order_print_button);
            String paper = printing.waitForPrinted("[cut]");
            // The Latte at 3.75 plus tax gives the 4.06 total.
            assertTrue(paper, paper.matches("(?s).*Latte +\\$3\\.75\n.*Total +\\$4\\.06\n.*"));
        }
    }

    @Test
    public void deleteVoidsTheOrderOnTheServer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            RegisterFlow.calculated(register);
            click(register, R.id.order_delete_button);
            // Delete asks for confirmation first, and the positive button confirms it.
            assertTrue(dialogText(), dialogText().contains(register.getString(R.string.DeleteOrderConfirmation)));
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // changedSince from 0 returns every change to the store's orders, and a void shows
            // there as an _voidedOn field.
            waitFor("the voided order", () -> flow.backend.store().changedSince("orders", 5001, 0).stream()
                    .anyMatch(o -> o.has("_voidedOn") && String.valueOf(o).contains("\"Latte\"")));
            assertFalse(orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void aCashierVoidsASentOrderWithAReasonAndTheAdminPin() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            AppFlow flow = printing.ui;
            printer(flow);
            AppFlow.addCashier(flow.backend, "Casey", "Cashier");
            // The cashier signs in on the PIN screen, and register() is then given the
            // HomeActivity that follows.
            Activity pin = flow.pinScreen();
            AppFlow.enterPin(pin, "222222");
            click(pin, R.id.calc_signin);
            RegisterActivity register = register(flow, flow.nextAmong(HomeActivity.class));
            tapMenu(register, "Latte");
            click(register, R.id.order_send_button);
            // Waiting for Latte on paper makes sure the order has been sent before it is deleted.
            printing.waitForPrinted("Latte");

            click(register, R.id.order_delete_button);
            View dialog = ((FragmentActivity) register).getSupportFragmentManager().findFragmentByTag(AdminPinVoidDialog.class.getSimpleName()).getView();
            // A reason is chosen first; the PIN is then entered wrong and afterwards right.
            AppFlow.clickRow(dialog, R.id.admin_pin_void_dialog_void_reasons_recycler_view, register.getString(R.string.EmployeeMistake));
            ((android.widget.TextView) dialog.findViewById(R.id.admin_pin_pin_edit)).setText("999999");
            AppFlow.clickText(dialog, register.getString(R.string.Done));
            // A wrong PIN leaves the dialog open and shows the invalid PIN message.
            assertEquals(register.getString(R.string.InvalidAdminPin), ((android.widget.TextView) dialog.findViewById(R.id.admin_pin_error_msg)).getText().toString());

            ((android.widget.TextView) dialog.findViewById(R.id.admin_pin_pin_edit)).setText("123456");
            AppFlow.clickText(dialog, register.getString(R.string.Done));
            // voidInfo must hold both the reason and the PIN, in either order, hence the two
            // alternatives.
            waitFor("the voided order", () -> flow.backend.store().changedSince("orders", 5001, 0).stream()
                    .anyMatch(o -> o.has("_voidedOn") && String.valueOf(o.get("voidInfo")).matches(".*EMPLOYEEMISTAKE.*123456.*|.*123456.*EMPLOYEEMISTAKE.*")));
        }
    }

    @Test
    public void editALineRaisesItsQuantity() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            // The line editor is the fragment tagged NavDialogFragment.
            View editor = ((FragmentActivity) register).getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            clickIn(editor, R.id.stepper_numeric_plus);
            AppFlow.clickText(editor, register.getString(R.string.Save));
            // $7.50 is two Lattes at 3.75 each.
            waitFor("two lattes", () -> orderItems(register).contains("$7.50"));
        }
    }

    @Test
    public void aNoteOnTheOrderIsSavedWithIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            click(register, R.id.order_float_product_sort_note_layout);
            // The note editor is the latest dialog shown.
            android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.TextView) note.findViewById(R.id.edit_order_note_edittext)).setText("Extra hot");
            note.findViewById(R.id.edit_order_note_save_btn).performClick();
            click(register, R.id.order_save_button);
            // The note must be saved on the server as part of the Latte order.
            waitFor("the saved note", () -> ordersWith(flow, "Latte").size() == 1 && String.valueOf(ordersWith(flow, "Latte").get(0)).contains("Extra hot"));
        }
    }

    @Test
    public void noSaleOnAnEmptyOrderOpensTheDrawer() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            printer(printing.ui);
            RegisterActivity register = register(printing.ui);
            // With no items on the order, the pay button reads No Sale.
            assertEquals(register.getString(R.string.NoSale), AppFlow.text(register, R.id.order_fragment_pay_text));
            click(register, R.id.order_fragment_pay_text);
            // The paper holds only the printer's header line and the drawer kick, so no receipt is
            // printed.
            assertEquals("# TM-U220 TCP:127.0.0.1\n[drawer kick]\n", printing.waitForPrinted("[drawer kick]"));
        }
    }

    @Test
    public void aSavedOrderIsRecalledFromTheOrderList() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            RegisterFlow.calculated(register);
            click(register, R.id.order_save_button);
            waitFor("the saved order", () -> ordersWith(flow, "Latte").size() == 1);
            // The code is read from the server and then used to find the order's row in the list.
            String code = backend.Store.str(ordersWith(flow, "Latte").get(0), "transactionCode");
            waitFor("the cleared order", () -> !orderItems(register).contains("Latte"));

            click(register, R.id.order_orders_button);
            OrdersActivity orders = flow.next(OrdersActivity.class);
            waitFor("the saved order in the list", () -> RegisterFlow.texts(allOrders(orders)).contains(code));
            AppFlow.clickRow(allOrders(orders), R.id.orders_list_recyclerview, code);
            // Choosing the row closes the order list, which hands the order back to the register.
            waitFor("the order list to hand the order back", orders::isFinishing);
            waitFor("the recalled order", () -> orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void theOrderTypeChosenInTheHeaderIsSavedWithTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            click(register, R.id.order_restaurant_header_ordertype_layout);
            android.widget.ListView types = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.popup_listview_listview);
            // Every row is checked and Take Out is clicked wherever it is found, so the test does
            // not depend on the row's position.
            for (int i = 0; i < types.getAdapter().getCount(); i++) {
                if ("Take Out".equals(types.getAdapter().getItem(i))) types.performItemClick(null, i, i);
            }
            assertEquals("Take Out", AppFlow.text(register, R.id.order_restaurant_header_ordertype_text));
            click(register, R.id.order_save_button);
            waitFor("the saved order type", () -> ordersWith(flow, "Latte").size() == 1 && backend.Store.lng(ordersWith(flow, "Latte").get(0), "orderTypeId") == 8002);
        }
    }

    /** The open orders' list of the order screen. */
    private static View allOrders(OrdersActivity orders) {
        // If no AllOrdersFragment has a view yet, an empty View is returned instead, so waitFor
        // keeps polling rather than failing on null.
        for (androidx.fragment.app.Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof unnamed.AllOrdersFragment && fragment.getView() != null) return fragment.getView();
        }
        return new View(orders);
    }

    private static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as the stepper's new
        // quantity.
        AppFlow.idle();
    }
}
