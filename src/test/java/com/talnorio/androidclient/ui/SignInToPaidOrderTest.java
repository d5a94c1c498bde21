package com.talnorio.androidclient.ui;

import static unnamed.PrintingFlow.printed;
import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.enterPin;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.authentication.SelectStoreActivity;
import com.talnorio.androidclient.ui.authentication.TermsOfServiceActivity;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import unnamed.CurrencyFormatter;
import unnamed.ReceiptOptionsFragment;
import unnamed.TimeSheetPrintFragment;

/** A sale as a user makes it: from the app's start to a paid, printed order, and every work area of Home. */
@RunWith(RobolectricTestRunner.class)
public class SignInToPaidOrderTest {

    /**
     * The owner of two stores signs in, chooses the second and signs its terms, clocks in by PIN,
     * adds two products of the backend's menu on the register, pays cash, prints the receipt, and
     * at clock-out prints the time sheet.
     */
    @Test
    public void ownerOfTwoStoresSellsInTheSecond() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Each run gets its own output directory, so text printed by an earlier run cannot
            // satisfy the waits below.
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            JsonObject details = flow.secondStore("Harbor Deli");
            // The second store's terms start unaccepted; the test expects the terms screen for it
            // and later reads this same object back as Accepted.
            details.addProperty("tosAccepted", "None");
            // The second store's default receipt printer, which the print steps below write to.
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5002);

            flow.signIn("owner@example.com", "Password1");
            // The owner has two stores, so the test expects the store picker before the terms.
            Activity stores = flow.next(SelectStoreActivity.class);
            clickRow(stores, R.id.select_store_recycler, "Harbor Deli");
            Activity terms = flow.next(TermsOfServiceActivity.class);
            AppFlow.sign(terms.findViewById(R.id.signature_capture_signature_pad));
            click(terms, R.id.tos_accept_button);
            // The terms screen finishing is taken as the sign that the acceptance has gone to the
            // server, before its record is checked.
            waitFor("the terms to be recorded", terms::isFinishing);
            assertEquals("Accepted", details.get("tosAccepted").getAsString());
            Activity tutorial = flow.next(FirstTimeUserActivity.class);
            click(tutorial, R.id.first_time_skip_button);
            // Home and its default view are started together, so Home is picked out of them.
            Activity home = flow.nextAmong(HomeActivity.class);

            click(home, R.id.home_logout);
            Activity pin = flow.nextAmong(PinLoginActivity.class);
            // Calls started by the lock must end before the PIN is typed, or their answers could
            // reach the PIN screen mid-entry.
            AppFlow.callsEnded();
            // The owner's PIN, which secondStore copied along with the owner.
            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_in);
            home = flow.nextAmong(HomeActivity.class);
            clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
            Activity register = flow.next(RegisterActivity.class);
            clickRow(register, R.id.main_menu_fragment_items_recyclerview, "Espresso");
            clickRow(register, R.id.main_menu_fragment_items_recyclerview, "Latte");
            RegisterFlow.tapPay(register);

            PaymentActivity pay = flow.next(PaymentActivity.class);
            click(pay, R.id.payment_selection_type_cash_button);
            PaymentEditText tender = pay.findViewById(R.id.payment_selection_tender_amount_edit_text);
            tender.clearAmount();
            // The tender is typed as digits: 3, 0 and 00 give 3000 cents, shown as $30.00 on the
            // receipt.
            for (String key : new String[] {"3", "0", "00"}) tender.appendDigit(key);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the change screen", () -> pay.findViewById(R.id.cash_back_issue_text_view) != null);
            click(pay, R.id.cash_back_issue_text_view);
            waitFor("the receipt options", () -> fragment(pay, ReceiptOptionsFragment.class) != null);
            assertEquals("Thank you! How would you like your receipt?", AppFlow.text(pay, R.id.receipt_options_thank_you_label));
            click(pay, R.id.receipt_options_print_button);
            // The cut mark closes a receipt, so its presence means the whole receipt has been
            // printed.
            waitFor("the printed receipt", () -> printed(paper).contains("[cut]"));
            String receipt = printed(paper);
            assertTrue(receipt, receipt.contains("Harbor Deli\n"));
            assertTrue(receipt, receipt.matches("(?s).*Espresso +\\$2\\.50\nLatte +\\$3\\.75\n.*"));
            // Espresso $2.50 plus Latte $3.75 is $6.25; 8.25% of that is $0.515625, rounded to
            // $0.52, giving a total of $6.77.
            assertTrue(receipt, receipt.matches("(?s).*Sales Tax \\(8\\.25%\\) +\\$0\\.52\nTotal +\\$6\\.77\n.*"));
            assertTrue(receipt, receipt.matches("(?s).*Amount paid +\\$30\\.00\n.*"));
            // 6.77 minus 30.00 is -23.23; the expected line uses the app's own formatter, so it
            // matches however that formatter shows a negative amount.
            String change = CurrencyFormatter.formatCurrency(new BigDecimal("6.77").subtract(new BigDecimal("30.00")));
            assertTrue(receipt, receipt.matches("(?s).*\nChange due +" + Pattern.quote(change) + "\n.*"));

            // Calls from the sale, such as the order upload, end before the terminal is locked
            // again.
            AppFlow.callsEnded();
            click(home, R.id.home_logout);
            FragmentActivity lock = flow.nextAmong(PinLoginActivity.class);
            AppFlow.callsEnded();
            enterPin(lock, "123456");
            click(lock, R.id.calc_clock_out);
            waitFor("the time sheet prompt", () -> fragment(lock, TimeSheetPrintFragment.class) != null);
            fragment(lock, TimeSheetPrintFragment.class).getView().findViewById(R.id.print_time_sheet_button_yes).performClick();
            waitFor("the printed time sheet", () -> printed(paper).contains("Clock out time"));
            String sheet = printed(paper);
            // Sales on the sheet must equal the one order's total, $6.77; the clock times are only
            // checked for their format.
            assertTrue(sheet, sheet.matches("(?s).*\nAlex Owner\\(Admin\\) +\n.*\nClock in time: \\d\\d:\\d\\d [AP]M *\nClock out time: \\d\\d:\\d\\d [AP]M *\n.*\nTime +\\d+ h \\d+ min\n.*\nSales +\\$6\\.77\n.*"));
        }
    }

    /** Each card of Home opens its work area, in portrait and in landscape. */
    @Test
    public void eachWorkAreaOpensInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            java.util.Set<String> areas = new java.util.TreeSet<>();
            RecyclerView cards = home.findViewById(R.id.home_recycler);
            // Qualifiers change the configuration for screens opened after this point; Home itself
            // keeps its layout.
            for (String orientation : new String[] {"+port", "+land"}) {
                RuntimeEnvironment.setQualifiers(orientation);
                for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                    // laid out tall enough for every card each time: a frame of the window may have laid it out again
                    cards.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
                    cards.layout(0, 0, 1280, 2400);
                    View card = cards.getChildAt(i);
                    card.performClick();
                    AppFlow.idle();
                    Intent area = shadowOf(flow.app).getNextStartedActivity();
                    // A card that starts no screen is skipped and not counted as an area.
                    if (area == null) continue;
                    Activity opened = flow.open(area);
                    areas.add(orientation + opened.getClass().getSimpleName());
                    // A width above zero shows the opened screen was laid out in this orientation.
                    assertTrue(orientation + " " + area, opened.getWindow().getDecorView().getWidth() > 0);
                    opened.finish();
                    // Idling settles the finished area, so Home comes back to the top before the
                    // next card is tapped.
                    AppFlow.idle();
                    // Draining the queue keeps screens the area started on its own from being read
                    // at the next card's check as that card's area.
                    while (shadowOf(flow.app).getNextStartedActivity() != null) {
                        // what the area started on its own opening (a default view, a prompt) is left unopened
                    }
                }
            }
            for (String orientation : new String[] {"+port", "+land"}) {
                // The set is sorted, so on failure its text lists every orientation and area
                // reached, in order.
                for (String area : new String[] {"BackOfficeActivity", "OrdersActivity", "RegisterActivity", "ReportsActivity"}) {
                    assertTrue(areas.toString(), areas.contains(orientation + area));
                }
            }
        }
    }

    /**
     * Only fragments added straight to the screen's support manager are searched, not child
     * fragments; the first resumed one of the type is returned, or null while none is, which the
     * waits above poll for.
     */
    private static Fragment fragment(Activity screen, Class<?> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return f;
        }
        return null;
    }

}
