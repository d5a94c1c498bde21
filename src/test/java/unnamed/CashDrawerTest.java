package unnamed;

import static unnamed.PrintingFlow.printed;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.settings.SettingsActivityTest;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.order.ClosedOrderActivity;
import com.talnorio.androidclient.ui.order.RefundFlow;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

/** The cash drawer from Home's card: a shift opened, cash dropped, paid in and out, the shift closed. */
@RunWith(RobolectricTestRunner.class)
public class CashDrawerTest {

    /** The window of the dialog shown last. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Taps into the amount field and types the amount on the drawer keyboard, then its action key. */
    public static void enterAmount(int field, String keys) {
        View root = dialog();
        // the field takes the focus, and the keyboard comes up, once the dialog has faded in
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue("the amount field has the focus", root.findViewById(field).isFocused());
        for (char key : keys.toCharArray()) root.findViewWithTag(key == 'd' ? "delete" : String.valueOf(key)).performClick();
        root.findViewById(R.id.keyboard_action).performClick();
        AppFlow.idle();
    }

    public static List<JsonObject> shifts(AppFlow flow) {
        return flow.backend.store().list("shifts", 5001, o -> true);
    }

    static List<JsonObject> transactions(AppFlow flow) {
        return flow.backend.store().list("drawertxns", 5001, o -> true);
    }

    /** Home, for a store that manages one cash drawer. */
    public static Activity home(AppFlow flow) throws Exception {
        managedDrawer(flow);
        return pinSignIn(flow, HomeFlow.home(flow));
    }

    /** The store manages one cash drawer on the server, which the next sign-in loads. */
    static void managedDrawer(AppFlow flow) {
        HomeFlow.feature(flow, "CASH_DRAWER");
        HomeFlow.settings(flow).addProperty("cashDrawerEnabled", true);
        JsonObject drawer = new JsonObject();
        drawer.addProperty("name", "Front");
        flow.backend.store().put("cashdrawers", drawer, 5001);
    }

    /** The cashier signs in on the PIN pad, which asks how the drawer stands; returns Home. */
    static Activity pinSignIn(AppFlow flow, Activity home) {
        AppFlow.click(home, R.id.home_logout);
        Activity pin = flow.next(PinLoginActivity.class);
        AppFlow.callsEnded();
        AppFlow.enterPin(pin, "123456");
        AppFlow.click(pin, R.id.calc_signin);
        home = flow.nextAmong(HomeActivity.class);
        AppFlow.callsEnded();
        return home;
    }

    static void transaction(Activity home, int button, String amount) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.CashDrawer));
        AppFlow.callsEnded();
        dialog().findViewById(button).performClick();
        AppFlow.idle();
        AppFlow.callsEnded();
        enterAmount(R.id.cash_drawer_drop_edit_text, amount);
    }

    /** A shift opened from Home's card, cash dropped, paid in and out, a cash sale, a cash refund and a cancelled cash sale made in it: the cash drawer report counts them all. */
    @Test
    public void openAShiftThenDropPayInAndPayOut() throws Exception {
        try (RefundFlow cash = new RefundFlow()) {
            AppFlow flow = cash.app;
            managedDrawer(flow);
            Activity home = cash.home = pinSignIn(flow, cash.home);
            clickRow(home, R.id.home_recycler, home.getString(R.string.CashDrawer));
            enterAmount(R.id.open_shift_edit_text, "10000");
            waitFor("the shift opened", () -> shifts(flow).size() == 1);
            assertEquals(0, new BigDecimal("100").compareTo(shifts(flow).get(0).get("shiftOpeningBal").getAsBigDecimal()));

            transaction(home, R.id.close_shift_drop_button, "2000");
            waitFor("the drop", () -> transactions(flow).size() == 1);
            transaction(home, R.id.close_shift_pay_in_button, "500");
            waitFor("the pay-in", () -> transactions(flow).size() == 2);
            transaction(home, R.id.close_shift_pay_out_button, "300");
            waitFor("the pay-out", () -> transactions(flow).size() == 3);
            String[] amounts = {"20", "5", "3"};
            for (int i = 0; i < 3; i++) {
                assertEquals(0, new BigDecimal(amounts[i]).compareTo(transactions(flow).get(i).get("amount").getAsBigDecimal()));
            }

            // the pay-out's dialog gone (portrait dismisses after half a second); Espresso and Latte
            // sold for cash ($6.77), the Espresso refunded as cash ($2.71); a Latte sold for cash ($4.06),
            // its payment cancelled: Refund payments, all, Next, Refund
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            OrderDetails sale = cash.cashSale(4001L, 4002L), latte = cash.cashSale(4002L);
            ClosedOrderActivity screen = cash.closedOrder(sale);
            AppFlow.click(screen, R.id.closed_order_return_items_button);
            RegisterFlow.tapOrderItem(screen, "Espresso");
            cash.next(screen);
            AppFlow.click(screen, R.id.refund_items_refund_button);
            waitFor("the refund on the server", () -> !cash.payments(sale, "REFUND").isEmpty());
            AppFlow.callsEnded();
            ClosedOrderActivity cancel = cash.closedOrder(latte);
            AppFlow.click(cancel, R.id.closed_order_refund_payments_button);
            AppFlow.click(cancel, R.id.refund_return_select_fragment_select_all_button);
            cash.next(cancel);
            AppFlow.click(cancel, R.id.cancel_payments_refund_button);
            waitFor("the cancellation to complete", () -> RefundFlow.shown(cancel, CancelPaymentsCompleteFragment.class) != null);
            View report = cashDrawerReport(flow, home).findViewById(R.id.base_report_recycler_view);
            String shown = RegisterFlow.texts(report);
            // 100 opening - 20 dropped + 5 paid in - 3 paid out + 6.77 and 4.06 sold - 2.71 refunded and 4.06 cancelled
            for (String row : new String[]{"Sales\n2\n$10.83", "Refunds\n2\n$6.77", "Net cash in drawer\n$86.06"}) assertTrue(shown, shown.contains(row));
        }
    }

    /** The shift closed with its cash counted by denomination (each row keeping its count when the list scrolls), its summary printed, and the summary and the report naming who opened and closed it. */
    @Test
    public void closeAShiftCountingTheCashAndPrintItsSummary() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Counter, modelName: TM-U220, ipAddress: '127.0.0.1',"
                    + " macAddress: '00:00:00:00:00:01', defaultReceiptPrinter: true, allCategory: true}").getAsJsonObject(), 5001);
            Activity home = pinSignIn(flow, configureDrawer(flow));
            clickRow(home, R.id.home_recycler, home.getString(R.string.CashDrawer));
            enterAmount(R.id.open_shift_edit_text, "10000");
            waitFor("the shift opened", () -> shifts(flow).size() == 1);
            AppFlow.callsEnded();

            clickRow(home, R.id.home_recycler, home.getString(R.string.CashDrawer));
            AppFlow.callsEnded();
            dialog().findViewById(R.id.close_shift_close_shift_button).performClick();
            AppFlow.idle();
            AppFlow.callsEnded();
            // four twenties counted
            View close = dialog();
            RecyclerView denominations = close.findViewById(R.id.close_shift_recycler);
            View twenties = row(denominations, "$20");
            for (int i = 0; i < 4; i++) twenties.findViewById(R.id.stepper_numeric_plus).performClick();
            // the list scrolled on a short screen to its end and back, its rows taken for others: each shows its own count
            denominations.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            denominations.layout(0, 0, 1280, 200);
            denominations.scrollBy(0, 10000);
            denominations.scrollBy(0, -10000);
            row(denominations, "$20");
            for (int i = 0; i < denominations.getChildCount(); i++) {
                TextView label = denominations.getChildAt(i).findViewById(R.id.cash_drawer_denominations_currency);
                if (label != null) assertEquals(label.getText().toString(), "$20".contentEquals(label.getText()) ? "4" : "0",
                        ((TextView) denominations.getChildAt(i).findViewById(R.id.stepper_numeric_text)).getText().toString());
            }
            AppFlow.clickText(close, home.getString(R.string.Submit));
            waitFor("the shift closed", () -> shifts(flow).get(0).has("shiftClosedTime"));
            assertEquals(0, new BigDecimal("80").compareTo(shifts(flow).get(0).get("shiftClosingBal").getAsBigDecimal()));
            // 100 expected, 80 counted
            assertEquals(0, new BigDecimal("-20").compareTo(shifts(flow).get(0).get("balDifference").getAsBigDecimal()));

            dialog().findViewById(R.id.cash_drawer_summary_print_button).performClick();
            waitFor("the summary on the printer's paper", () -> printed(paper).contains("Front"));
            assertTrue(printed(paper), printed(paper).contains("Alex Owner"));

            // the report names who opened the shift and who closed it
            AppFlow.clickText(dialog(), home.getString(R.string.Close));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Activity reports = cashDrawerReport(flow, home);
            String opened = AppFlow.text(reports, R.id.reports_cash_drawer_open_detail_text), closed = AppFlow.text(reports, R.id.reports_cash_drawer_close_detail_text);
            assertTrue(opened + "\n" + closed, opened.contains("Alex Owner") && closed.contains("Alex Owner"));
        }
    }


    /** Settings > Cash Drawer: management turned on, a drawer added, and this device assigned to it. */
    @Test
    public void configureADrawerAndAssignThisDevice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            configureDrawer(flow);
            assertEquals("Front", talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo().getName());
        }
    }

    /** Settings > Cash Drawer: a drawer whose server id is 1 opens its editor, not the assignment picker. */
    @Test
    public void aDrawerWithIdOneOpensItsEditor() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = home(flow);
            flow.backend.store().put("cashdrawers", JsonParser.parseString("{id: 1, name: Bar}").getAsJsonObject(), 5001);
            Activity settings = SettingsActivityTest.settings(flow, home);
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.CashDrawer));
            AppFlow.callsEnded();
            clickRow(pane, R.id.base_settings_recycler_view, "Bar");
            AppFlow.idle();
            assertEquals("Bar", ((TextView) dialog().findViewById(R.id.edit_cash_drawer_name_edit_text)).getText().toString());
        }
    }

    /** Settings > Cash Drawer: a drawer renamed in its editor after the device turns is renamed in the list. */
    @Test
    public void aDrawerRenamedAfterATurnIsRenamed() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = home(flow);
            Activity settings = SettingsActivityTest.settings(flow, home);
            clickRow(settings.findViewById(R.id.settings_fragments_layout), R.id.base_settings_recycler_view, settings.getString(R.string.CashDrawer));
            AppFlow.callsEnded();
            clickRow(settings.findViewById(R.id.settings_fragments_layout), R.id.base_settings_recycler_view, "Front");
            AppFlow.idle();
            settings = AppFlow.turn();
            View editor = dialog();
            ((TextView) editor.findViewById(R.id.edit_cash_drawer_name_edit_text)).setText("Bar");
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            waitFor("the drawer renamed on the server", () -> "Bar".equals(flow.backend.store().list("cashdrawers", 5001, o -> true).get(0).get("name").getAsString()));
            // the pane the turn made again lists the drawer under its new name
            AppFlow.callsEnded();
            clickRow(settings.findViewById(R.id.settings_fragments_layout), R.id.base_settings_recycler_view, "Bar");
        }
    }

    /** Signs the owner in, then in Settings turns drawer management on, adds the drawer Front and assigns this device to it; returns Home. */
    static Activity configureDrawer(AppFlow flow) throws Exception {
        HomeFlow.feature(flow, "CASH_DRAWER");
        Activity home = HomeFlow.home(flow);
        Activity settings = SettingsActivityTest.settings(flow, home);
        View pane = settings.findViewById(R.id.settings_fragments_layout);
        clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.CashDrawer));
        AppFlow.callsEnded();

        View toggle = pane.findViewById(R.id.base_settings_recycler_view);
        toggle.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        toggle.layout(0, 0, 1280, 2400);
        View sw = findSwitch(toggle);
        sw.performClick();
        waitFor("drawers managed on the server", () -> HomeFlow.settings(flow).has("cashDrawerEnabled") && HomeFlow.settings(flow).get("cashDrawerEnabled").getAsBoolean());
        AppFlow.callsEnded();

        pane.findViewById(R.id.base_settings_action_add).performClick();
        AppFlow.idle();
        View editor = dialog();
        ((TextView) editor.findViewById(R.id.edit_cash_drawer_name_edit_text)).setText("Front");
        AppFlow.clickText(editor, settings.getString(R.string.Save));
        waitFor("the drawer on the server", () -> flow.backend.store().list("cashdrawers", 5001, o -> true).size() == 1);
        AppFlow.callsEnded();

        clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.AssignCashDrawer));
        clickRow(pane, R.id.base_settings_recycler_view, "Front");
        waitFor("this device assigned", () -> talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo() != null);
        return home;
    }

    /** Reports: the time button closes the store's business shift, once confirmed. */
    @Test
    public void closeTheBusinessShift() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
            Activity reports = flow.next(ReportsActivity.class);
            AppFlow.callsEnded();
            AppFlow.click(reports, R.id.reports_time_image);
            AppFlow.clickText(dialog(), reports.getString(R.string.CloseShift));
            waitFor("the business shift closed", () -> flow.backend.store().list("businessshifts", 5001, o -> true).size() == 1);
            waitFor("the app's word", () -> AppFlow.dialogText().contains(reports.getString(R.string.ShiftClosed)));
        }
    }

    /** Reports > Cash drawer: a closed shift reviewed, and its opening balance corrected. */
    @Test
    public void reviewAClosedShiftAndCorrectItsOpeningBalance() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject shift = new JsonObject();
            shift.addProperty("shiftNo", 1);
            // an hour ago, or the day's start when today is younger: the report shows today's
            long startOfToday = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            shift.addProperty("shiftOpenedTime", backend.Store.date(Math.max(System.currentTimeMillis() - 3_600_000, startOfToday), null));
            shift.addProperty("shiftClosedTime", backend.Store.date(System.currentTimeMillis(), null));
            shift.addProperty("shiftOpeningBal", 100);
            shift.addProperty("shiftClosingBal", 80);
            Activity home = home(flow);
            shift.addProperty("cashDrawerId", flow.backend.store().list("cashdrawers", 5001, o -> true).get(0).get("id").getAsLong());
            flow.backend.store().put("shifts", shift, 5001);

            Activity reports = cashDrawerReport(flow, home);
            clickRow(reports, R.id.base_report_recycler_view, reports.getString(R.string.OpeningCashAmount));
            enterAmount(R.id.open_shift_edit_text, "dddddd9000");
            waitFor("the corrected shift on the server", () -> new BigDecimal("90").compareTo(shifts(flow).get(0).get("shiftOpeningBal").getAsBigDecimal()) == 0);
        }
    }

    /** Reports from Home, showing the cash drawer report. */
    static Activity cashDrawerReport(AppFlow flow, Activity home) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
        Activity reports = flow.next(ReportsActivity.class);
        AppFlow.callsEnded();
        AppFlow.click(reports, R.id.reports_sub_title_layout);
        android.widget.ListView types = org.robolectric.Shadows.shadowOf(flow.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_all_listview);
        for (int i = 0; i < types.getCount(); i++) {
            if (reports.getString(R.string.CashDrawer).equals(types.getItemAtPosition(i))) types.performItemClick(null, i, i);
        }
        AppFlow.callsEnded();
        return reports;
    }

    static View findSwitch(View view) {
        if (view instanceof androidx.appcompat.widget.SwitchCompat || view instanceof android.widget.Switch) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findSwitch(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.cash_drawer_denominations_currency);
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }
}
