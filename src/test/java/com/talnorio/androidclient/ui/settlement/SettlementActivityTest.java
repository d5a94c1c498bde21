/*
 * Makes one card sale, then opens Back office > Settlement from Home and finds the sale's row in
 * the settlement list. It adds a tip to the row, confirms the adjustment, and waits for the tip to
 * be recorded on the server and for the screen to reload. It then settles the batch and checks the
 * capture both on the sale's payment and in the card service's transactions. The row helper
 * measures and lays out the list itself, so its children exist without a real screen.
 */
package com.talnorio.androidclient.ui.settlement;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.BackOfficeActivity;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.order.RefundFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.SettlementCompleteDialogFragment;

/** Back office > Settlement: the day's card sales listed, a tip added to one, then the batch settled. */
@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {

    @Test
    public void adjustATipThenSettle() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            // A card sale made before the screen opens gives the settlement list one transaction
            // to show.
            OrderDetails sale = flow.cardSale(4002L);
            clickRow(flow.home, R.id.home_recycler, flow.home.getString(R.string.BackOffice));
            Activity office = flow.app.next(BackOfficeActivity.class);
            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.Settlement));
            SettlementActivity screen = flow.app.next(SettlementActivity.class);
            // Waits for the screen's load calls to end, so the list holds the sale before its row
            // is searched.
            AppFlow.callsEnded();
            View row = row(screen);
            // Ties the row to the sale through the card's last four digits.
            assertTrue(((TextView) row.findViewById(R.id.settlement_last4_text_view)).getText().toString().contains("0010"));

            // Switches the rows into tip editing, which shows each row's tip field.
            click(screen, R.id.settlement_adjust_tips_button);
            // The row is looked up again instead of reusing the one from above, so the view
            // reflects the list after it switched to tip editing.
            CurrencyEditText tip = row(screen).findViewById(R.id.settlement_tip_amount_edit_text);
            // Typing "1" then "00" enters a tip of one currency unit, as the next line checks: the
            // row's total becomes the sale amount plus 1.
            for (String key : new String[] {"1", "00"}) tip.appendDigit(key);
            // Both sides go through the same CurrencyFormatter, so the check does not depend on
            // the currency format.
            assertEquals(CurrencyFormatter.formatCurrency(sale.getOrderAmount().add(BigDecimal.ONE)), ((TextView) row(screen).findViewById(R.id.settlement_total_text_view)).getText().toString());
            click(screen, R.id.settlement_done_text_view);
            // The result message is formatted with 1 and 1, for the single sale whose tip was
            // adjusted.
            waitFor("the tips adjusted", () -> AppFlow.dialogText().contains(screen.getString(R.string.AdjustTipResult, 1, 1)));
            // the app's queue records the tip on the server, which the screen reloads after OK
            waitFor("the tip recorded", () -> BigDecimal.ONE.compareTo(Store.dec(flow.payments(sale, "SALE").get(0), "tipAmount")) == 0);
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // the user waits while the screen reloads the transactions half a second later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Lets the reload's calls finish before the settle buttons are used.
            AppFlow.callsEnded();

            click(screen, R.id.settlement_settle_transactions_button);
            click(screen, R.id.settlement_submit_text_view);
            // The settlement is done once SettlementCompleteDialogFragment is shown.
            waitFor("the settlement", () -> RefundFlow.shown(screen, SettlementCompleteDialogFragment.class) != null);
            // the capture is recorded on the server through the app's queue
            waitFor("the capture recorded", () -> "CAPTURED".equals(Store.str(flow.payments(sale, "SALE").get(0), "settlementStatus")));
            // the card service captured the sale
            JsonObject capture = flow.app.backend.store().list("cardtxns", 0, t -> "capture".equals(Store.str(t, "kind"))).get(0);
            // get(0) above fails the test if the card service recorded no capture.
            assertEquals("Approved", Store.str(capture, "responseCode"));
            // with the tip adjusted on it
            assertEquals(sale.getOrderAmount().add(BigDecimal.ONE).movePointRight(2).longValueExact(), Store.lng(capture, "submittedAmount"));
            // The one-unit tip, in minor units.
            assertEquals(100, Store.lng(capture, "tipAmount"));
        }
    }

    /** The first transaction row of the list, laid out. */
    private static View row(SettlementActivity screen) {
        // The helper looks up the list each time, so it always returns a freshly laid out row.
        RecyclerView list = screen.findViewById(R.id.settlement_recycler_view);
        // Measuring at a fixed 1280 by 2400 and laying out gives the RecyclerView real bounds, so
        // it creates its row views; without this getChildCount stays 0 in the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        // Only laid out children are searched, so the transaction must fall within the first 2400
        // pixels.
        for (int i = 0; i < list.getChildCount(); i++) {
            // the header row reuses the row's layout with its tip field gone
            if (list.getChildAt(i).findViewById(R.id.settlement_tip_amount_edit_text).getVisibility() == View.VISIBLE) return list.getChildAt(i);
        }
        // Fails the test when no child has a visible tip field.
        throw new AssertionError("no transaction row");
    }
}
