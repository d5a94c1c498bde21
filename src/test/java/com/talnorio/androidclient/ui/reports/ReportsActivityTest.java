/*
 * Checks the reports screen end to end. Each test opens it from Home's Reports card, some after a
 * cash sale made through the register and payment screens, others after seeding orders,
 * timesheets, shifts or a printer in the backend's store. choose() switches reports through the
 * title's popup. texts() lays the whole window out tall enough for every list row and joins the
 * visible texts in order. Printing writes to a temp folder named by the printer.out system
 * property, which printed(paper) reads back.
 */
package com.talnorio.androidclient.ui.reports;

import static unnamed.PrintingFlow.printed;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.payment.PaymentTendersTest;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelDayPicker;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.SelectStoreActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Store;

/** The reports screen, opened from Home's card: each report as the backend stand-in sums it from what it holds. */
@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {

    /**
     * The same Home is used for both passes. setQualifiers switches the orientation before each
     * click, so a reports screen is opened and checked in landscape and then in portrait.
     */
    @Test
    public void reportsOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"land", "port"}) {
                RuntimeEnvironment.setQualifiers(orientation);
                clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
                Activity reports = flow.next(ReportsActivity.class);
                // Polled because the net revenue line is not necessarily on screen yet when
                // flow.next returns. The Summary heading is checked once it is.
                AppFlow.waitFor("the summary in " + orientation, () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue)));
                assertTrue(texts(reports).contains(reports.getString(R.string.Summary)));
            }
        }
    }

    @Test
    public void aCashSaleShowsAndPrintsInTheSummaryProductSalesAndPayments() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A fresh temp folder for each test, named in printer.out, collects what the printer
            // writes.
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            // A default receipt printer covering all categories, so every print action in the test
            // has a printer to go to.
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            Activity home = HomeFlow.home(flow);
            // One Latte sold for cash: $3.75 before tax and $4.06 paid, the figures the later
            // checks expect.
            OrderDetails sale = cashSale(flow, home);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
            Activity reports = flow.next(ReportsActivity.class);
            // Net and gross revenue both show the sale's $3.75 subtotal, not the $4.06 paid with
            // tax.
            AppFlow.waitFor("the sale in the summary", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$3.75"));
            assertTrue(texts(reports), texts(reports).contains("Gross revenue\n$3.75"));

            AppFlow.click(reports, R.id.reports_print_image);
            // The print icon opens a popup of print choices. Its print button is clicked on the
            // latest popup window Robolectric has recorded.
            shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_print_button).performClick();
            String summary = reports.getString(R.string.SummaryReport);
            AppFlow.waitFor("the summary on the printer", () -> printed(paper).contains(summary));
            // The search starts at the summary's title, so $3.75 must be printed below that title,
            // not just anywhere in the folder.
            assertTrue(printed(paper).substring(printed(paper).indexOf(summary)).contains("$3.75"));

            choose(reports, reports.getString(R.string.SalesByProduct));
            // The product row's texts in order: Latte, 1, $3.75, $0.00, $3.75.
            AppFlow.waitFor("the product sales", () -> texts(reports).contains("Latte\n1\n$3.75\n$0.00\n$3.75"));
            // This report prints straight from the icon, with no popup in between.
            AppFlow.click(reports, R.id.reports_print_image);
            String title = reports.getString(R.string.SalesByProductReport);
            AppFlow.waitFor("the product sales on the printer", () -> printed(paper).contains(title));
            assertTrue(printed(paper).substring(printed(paper).indexOf(title)).contains("Latte"));

            choose(reports, reports.getString(R.string.PaymentTransactions));
            // The payment row is keyed by the order's transactionCode as the server holds it,
            // looked up by the id of the order that cashSale returned.
            String code = Store.str(flow.backend.store().get("orders", sale.getId(), 5001), "transactionCode");
            // The row's texts in order: the code, Cash, two dashes, $0.00, then the $4.06 paid
            // with tax.
            AppFlow.waitFor("the cash payment", () -> texts(reports).contains(code + "\n" + reports.getString(R.string.Cash) + "\n-\n-\n$0.00\n$4.06"));
        }
    }

    @Test
    public void theGiftCardLaborAndVoidReportsShowTheDay() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The feature is switched on before reports() signs in and opens Home.
            HomeFlow.feature(flow, "EMPLOYEE_MGMT");
            Activity reports = reports(flow);
            // Each pair is a report's name in the selector and a text that shows once that report
            // has loaded. With no gift cards sold, the gift card report reads 0 and $0.00.
            String[][] shown = {{reports.getString(R.string.GiftCards), reports.getString(R.string.GiftCardsNumSold) + "\n0\n" + reports.getString(R.string.GiftCardsValueSold) + "\n$0.00"},
                    {reports.getString(R.string.LaborCost), reports.getString(R.string.LaborCost_ThisHour)},
                    {reports.getString(R.string.VoidReport), reports.getString(R.string.ReceiptNumber)}};
            // The reports are chosen one after another on the same screen, each polled until its
            // text appears.
            for (String[] report : shown) {
                choose(reports, report[0]);
                AppFlow.waitFor(report[0], () -> texts(reports).contains(report[1]));
            }
        }
    }

    @Test
    public void aDayWithoutCashDrawerShiftsShowsTheEmptyMessage() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // With the cash drawer feature on and no shift in the store, the cash drawer report
            // shows report_empty.
            HomeFlow.feature(flow, "CASH_DRAWER");
            Activity reports = reports(flow);
            choose(reports, reports.getString(R.string.CashDrawer));
            AppFlow.waitFor("the empty message", () -> texts(reports).contains(reports.getString(R.string.report_empty)));
        }
    }

    /**
     * The print icon of each report that has data to print: the time sheet, gift card, labor cost and
     * void reports print at once, the cash drawer report from its print options.
     */
    @Test
    public void eachReportPrintsFromItsPrintIcon() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            // One timesheet entry for the owner, clocked in a minute ago and out now, so the time
            // sheet report has a row to show and print.
            JsonObject entry = JsonParser.parseString("{userId: 7001, roleId: 1001, userName: 'Alex Owner'}").getAsJsonObject();
            entry.addProperty("clockInTime", Store.date(System.currentTimeMillis() - 60_000, null));
            entry.addProperty("clockOutTime", Store.date(System.currentTimeMillis(), null));
            flow.backend.store().put("timesheets", entry, 5001);
            HomeFlow.feature(flow, "EMPLOYEE_MGMT");
            HomeFlow.feature(flow, "CASH_DRAWER");
            Activity reports = reports(flow);
            // Each row holds the report to choose, a text on screen once it has loaded, the title
            // on paper, and a text that must follow that title.
            String[][] printing = {{reports.getString(R.string.TimeSheets), "Alex Owner", reports.getString(R.string.TimeSheetReport), "Alex Owner"},
                    {reports.getString(R.string.GiftCards), reports.getString(R.string.GiftCardsNumSold) + "\n0", "Gift Card Report", reports.getString(R.string.GiftCardsNumSold)},
                    {reports.getString(R.string.LaborCost), reports.getString(R.string.LaborCost_ThisHour), reports.getString(R.string.LaborCostReport), "Estimated Wages"},
                    {reports.getString(R.string.VoidReport), reports.getString(R.string.ReceiptNumber), reports.getString(R.string.VoidReport), "Total"}};
            for (String[] report : printing) {
                choose(reports, report[0]);
                AppFlow.waitFor(report[0], () -> texts(reports).contains(report[1]));
                AppFlow.click(reports, R.id.reports_print_image);
                AppFlow.waitFor(report[2] + " on the printer", () -> printed(paper).contains(report[2]));
                // lastIndexOf finds the newest print of the title, because every print in the loop
                // lands in the same folder.
                assertTrue(printed(paper), printed(paper).substring(printed(paper).lastIndexOf(report[2])).contains(report[3]));
            }

            // The shift is stored only now, after the other reports have printed. Choosing the
            // cash drawer report then loads it, with opening balance 100 and closing balance 80.
            JsonObject shift = JsonParser.parseString("{shiftNo: 1, shiftOpeningBal: 100, shiftClosingBal: 80}").getAsJsonObject();
            shift.addProperty("shiftOpenedTime", Store.date(System.currentTimeMillis() - 60_000, null));
            shift.addProperty("shiftClosedTime", Store.date(System.currentTimeMillis(), null));
            flow.backend.store().put("shifts", shift, 5001);
            choose(reports, reports.getString(R.string.CashDrawer));
            AppFlow.waitFor("the shift", () -> texts(reports).contains(reports.getString(R.string.OpeningCashAmount)));
            AppFlow.click(reports, R.id.reports_print_image);
            // Unlike the reports in the loop, the cash drawer report prints from the popup's print
            // button.
            shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_print_button).performClick();
            // The printed title is CashDrawerShiftNoText formatted with 1, matching shiftNo in the
            // seeded shift.
            String title = String.format(reports.getString(R.string.CashDrawerShiftNoText), 1);
            AppFlow.waitFor("the shift on the printer", () -> printed(paper).contains(title));
            // $100.00 is the shift's opening balance of 100, formatted as currency.
            assertTrue(printed(paper), printed(paper).substring(printed(paper).indexOf(title)).contains("$100.00"));
        }
    }

    /** A day picked on the date wheel shows that day's sales; Today shows today's again. */
    @Test
    public void aPickedDayShowsItsOwnSales() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            cashSale(flow, home);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
            Activity reports = flow.next(ReportsActivity.class);
            // Kept as today's expected line, to check again once Today is pressed.
            String today = reports.getString(R.string.SUM_NetRevenue) + "\n$3.75";
            AppFlow.waitFor("the sale in the summary", () -> texts(reports).contains(today));

            AppFlow.click(reports, R.id.reports_seldate_layout);
            View wheels = shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView();
            // Picks another day of this month: the day before, or the 2nd when today is the 1st,
            // since there is no day 0. On the 15th it picks the 14th.
            int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
            ((WheelDayPicker) wheels.findViewById(R.id.wheel_day)).setSelectedDay(day == 1 ? 2 : day - 1);
            wheels.findViewById(R.id.popup_date_wheel_done_button).performClick();
            // The only sale was made today, so the other day sums to $0.00.
            AppFlow.waitFor("the other day's summary", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$0.00"));

            AppFlow.click(reports, R.id.reports_seldate_layout);
            // The latest popup is looked up again after the second click, and its Today button
            // brings back the current day.
            shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_date_wheel_today_button).performClick();
            AppFlow.waitFor("today's summary again", () -> texts(reports).contains(today));
        }
    }

    /** The summary's employee filter: with another employee's sale on the server, the owner picked shows only the owner's. */
    @Test
    public void anEmployeePickedShowsOnlyTheirSales() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "EMPLOYEES");
            flow.backend.store().put("employees", JsonParser.parseString("{id: 7002, userFirstName: Sam, userLastName: Server, isActive: 1}").getAsJsonObject(), 5001);
            // Another employee's paid order, closed a minute ago: subtotal 2.50, plus 0.21 tax,
            // gives 2.71.
            JsonObject other = JsonParser.parseString("{orderStatus: PAID, orderSubTotal: 2.50, orderAmount: 2.71, taxAmount: 0.21, ownedBy: 7002}").getAsJsonObject();
            other.addProperty("orderClosedOn", Store.date(System.currentTimeMillis() - 60_000, null));
            flow.backend.store().put("orders", other, 5001);
            Activity home = HomeFlow.home(flow);
            cashSale(flow, home);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
            Activity reports = flow.next(ReportsActivity.class);
            // Net revenue adds both subtotals: 2.50 + 3.75 = 6.25.
            AppFlow.waitFor("both sales in the summary", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$6.25"));

            AppFlow.click(reports, R.id.reports_all_employees_layout);
            View popup = shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView();
            ListView list = popup.findViewById(R.id.popup_listview_all_listview);
            // The owner's position in the popup list is found by its text, so the list's order is
            // not assumed.
            int owner = 0;
            while (!"Alex Owner".equals(list.getItemAtPosition(owner))) owner++;
            // performItemClick is given a row built by the adapter for that position. The popup's
            // right-hand button then applies the choice.
            list.performItemClick(list.getAdapter().getView(owner, null, list), owner, owner);
            popup.findViewById(R.id.popup_listview_all_button_right).performClick();
            // With the other employee's 2.50 left out, only the owner's 3.75 remains.
            AppFlow.waitFor("the owner's sale alone", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$3.75"));
        }
    }

    /** An owner of two stores picks the other store on the reports screen: its summary holds none of this store's sale. */
    @Test
    public void theOtherStoreShowsItsOwnSales() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A second store for the same owner, so sign-in stops at the store list, where Corner
            // Cafe is picked.
            flow.secondStore("Harbor Deli");
            flow.signIn("owner@example.com", "Password1");
            Activity stores = flow.next(SelectStoreActivity.class);
            clickRow(stores, R.id.select_store_recycler, "Corner Cafe");
            Activity tutorial = flow.next(FirstTimeUserActivity.class);
            AppFlow.click(tutorial, R.id.first_time_skip_button);
            Activity home = flow.nextAmong(HomeActivity.class);
            cashSale(flow, home);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
            Activity reports = flow.next(ReportsActivity.class);
            AppFlow.waitFor("the sale in the summary", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$3.75"));

            AppFlow.click(reports, R.id.reports_store_credit_image);
            ListView list = shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_all_listview);
            // Picks the second entry in the store list. After the wait, the assertion confirms
            // that entry is Harbor Deli.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            AppFlow.waitFor("the other store's summary", () -> texts(reports).contains(reports.getString(R.string.SUM_NetRevenue) + "\n$0.00"));
            assertTrue("Harbor Deli".equals(list.getItemAtPosition(1)));
        }
    }

    /** A Latte sold for cash as a user sells it: Home > Register, Latte, Pay, Cash; the register left with Back for Home. */
    static OrderDetails cashSale(AppFlow flow, Activity home) {
        RegisterActivity register = RegisterFlow.register(flow, home);
        RegisterFlow.tapMenu(register, "Latte");
        Activity pay = PaymentTendersTest.pay(flow, register);
        // The active order is read while it is still on the register, so its id can be polled on
        // the server after paying.
        OrderDetails order = talnorio.getInstance().getOrderManager().getActiveOrder();
        AppFlow.click(pay, R.id.payment_selection_type_cash_button);
        AppFlow.click(pay, R.id.payment_selection_pay_button);
        AppFlow.waitFor("the receipt options", () -> pay.findViewById(R.id.receipt_options_skip_button) != null);
        AppFlow.click(pay, R.id.receipt_options_skip_button);
        // Counts as paid only once the server's copy says PAID, not when the screen moves on.
        AppFlow.waitFor("the order paid", () -> "PAID".equals(Store.str(flow.backend.store().get("orders", order.getId(), 5001), "orderStatus")));
        // Back leaves the register, and idle lets that finish, so the caller's Home is on top for
        // its next click.
        register.onBackPressed();
        AppFlow.idle();
        return order;
    }

    /** Picks a report from the report selector, as the title's popup offers them. */
    static void choose(Activity reports, String report) {
        AppFlow.click(reports, R.id.reports_sub_title_layout);
        // The title click shows a popup whose list holds the report names as items.
        ListView list = shadowOf(reports.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_all_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (report.equals(list.getItemAtPosition(i))) {
                // A null view is passed: the click carries only the position, with the id set to
                // the same i.
                list.performItemClick(null, i, i);
                AppFlow.idle();
                return;
            }
        }
        // Fails the test when the selector does not offer the named report.
        throw new AssertionError("no report " + report);
    }


    /** Signs the owner in and opens Reports from Home's card. */
    static Activity reports(AppFlow flow) throws Exception {
        Activity home = HomeFlow.home(flow);
        clickRow(home, R.id.home_recycler, home.getString(R.string.Reports));
        return flow.next(ReportsActivity.class);
    }

    /** Every text the screen shows, one a line, with its lists laid out whole. */
    static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at 1280 by 20000 pixels, so every list row is created and
        // attached, not just the rows that fit a real screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 20000);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is hidden or gone is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView, buttons and edit fields included, adds its text and a newline.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Depth first, in child order. The joined strings in the assertions depend on this
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
