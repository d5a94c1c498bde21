/*
 * Drives the inventory screens under Robolectric against an in-process backend that each test
 * seeds and later reads. A test goes from the owner's Home through Back office into
 * InventoryActivity, taps views, then polls with waitFor until the server's store or the screen
 * shows the outcome. The static helpers open the screen once its stock list has rows, pick a
 * product on a stock page, read the count field of the single picked product and open a product's
 * log; several are reused by other tests. Lists are measured and laid out at a fixed 1280 by 2400
 * before reading, so their rows exist as child views.
 */
package com.talnorio.androidclient.ui.inventory;

import static unnamed.PrintingFlow.printed;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.AmountEditText;
import com.talnorio.androidclient.ui.order.ClosedOrderActivity;
import com.talnorio.androidclient.ui.order.RefundFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Back office > Inventory, as the owner reaches it from Home: the stock list, a product's log, stock and labels. */
@RunWith(RobolectricTestRunner.class)
public class InventoryActivityTest {

    /**
     * Writes the three features into the merchant record first and signs in through HomeFlow.home
     * only after, so they are already on the server when the app signs in.
     */
    static InventoryActivity open(AppFlow flow) throws Exception {
        features(flow.backend);
        return open(flow, HomeFlow.home(flow));
    }

    /** The store's premium features that the inventory screens need, given on the server before the sign-in. */
    static void features(backend.Backend backend) {
        // Each call appends three active entries to the premiumFeatures array of the settings of
        // record 5001 in the merchants table, so calling it twice for one backend leaves each
        // feature type listed twice.
        for (String type : new String[] {"BASIC_PRODUCTS", "INVENTORY_LOG", "STOCK_TAKE"}) {
            JsonObject feature = new JsonObject();
            feature.addProperty("featureType", type);
            feature.addProperty("isActive", true);
            backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("premiumFeatures").add(feature);
        }
    }

    /** Home > Back office > Inventory, once the stock list shows. */
    static InventoryActivity open(AppFlow flow, Activity home) {
        HomeFlow.backOffice(flow, home, R.string.Inventory);
        // flow.next hands back the InventoryActivity that the Back office step started.
        InventoryActivity inventory = flow.next(InventoryActivity.class);
        RecyclerView list = inventory.findViewById(R.id.inventory_list_fragment_recycler);
        // Both checks are needed: a RecyclerView has no adapter until the screen sets one, and an
        // empty adapter means the stock has not loaded yet, so only a list with at least one row
        // ends the wait.
        waitFor("the stock list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return inventory;
    }

    /**
     * Product 4003 of 5001 as the store holds it; callers put this inside waitFor conditions, so
     * each poll reads the record again.
     */
    static JsonObject croissant(AppFlow flow) {
        return flow.backend.store().get("products", 4003, 5001);
    }

    /** Picks the product on a stock page's product list, then turns to the list of the picked ones. */
    static void pick(Activity screen, String product) {
        RecyclerView products = screen.findViewById(R.id.stock_product_recycler);
        // clickRow needs the row to be there, so the wait for a filled product list comes before
        // the tap.
        waitFor("the products to pick from", () -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        clickRow(screen, R.id.stock_product_recycler, product);
        ((TabLayout) screen.findViewById(R.id.stock_fragment_tabs)).getTabAt(1).select();
        // Tab 1 holds the picked products; the wait ends only when counted finds exactly one
        // picked row laid out, so pick suits a page with one product picked.
        waitFor("the picked products", () -> counted(screen) != null);
    }

    /**
     * Ends the search field's circular reveal, as its 300 ms do on a device: under Robolectric's
     * native graphics a render-thread animation only ends when it is ended.
     */
    static void revealed(Activity screen) {
        // mRenderNode is a field of android.view.View that is not public, so both the field and
        // its endAllAnimators are reached by reflection and fail at run time if either is missing.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.getField(screen.findViewById(R.id.layout_search_edit_layout), "mRenderNode"), "endAllAnimators");
        AppFlow.idle();
    }

    @Test
    public void searchesTheStockAndAdjustsItThenShowsTheLog() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            InventoryActivity inventory = open(flow);
            AppFlow.click(inventory, R.id.search_layout_open_button);
            // The reveal has to end before the search field takes the typing.
            revealed(inventory);
            AppFlow.type(inventory, R.id.search_layout_edittext, "croi");
            RecyclerView list = inventory.findViewById(R.id.inventory_list_fragment_recycler);
            // Of the stock list, only the croissant matches "croi", so the filtered list has
            // exactly one row.
            waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
            AppFlow.click(inventory, R.id.search_layout_back);
            // Closing the search runs the reveal again, and it is ended before the stock button is
            // tapped.
            revealed(inventory);

            AppFlow.click(inventory, R.id.inventory_list_fragment_stock);
            pick(inventory, "Croissant");
            // The keypad takes one digit at a time: 3, 0, 0, 0 build 30.00, which is why the
            // server's quantity is awaited as 30. counted is called again for each digit and idles
            // the app each time.
            for (char digit : "3000".toCharArray()) counted(inventory).appendDigit(String.valueOf(digit));
            AppFlow.click(inventory, R.id.stock_selected_save);
            waitFor("the new stock on the server", () -> croissant(flow).get("quantity").getAsDouble() == 30);

            // Saving goes back from the stock page, so the list view is looked up again before its
            // row is tapped.
            waitFor("the stock list", () -> inventory.findViewById(R.id.inventory_list_fragment_recycler) != null);
            clickRow(inventory, R.id.inventory_list_fragment_recycler, "Croissant");
            // the list opens the product after its short animation
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The one entry is the addition of 30 made above.
            waitFor("the product's log", () -> {
                RecyclerView log = inventory.findViewById(R.id.inventory_item_fragment_recycler);
                return log != null && log.getAdapter() != null && log.getAdapter().getItemCount() == 1;
            });
            // the log filtered to the other actions leaves this addition out
            AppFlow.click(inventory, R.id.inventory_item_fragment_toolbar_filter);
            // The action chooser is a fragment that can sit inside another's child fragments, so
            // it is found by a search through the fragment tree at any depth.
            View actions = com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.view(inventory.getSupportFragmentManager(), unnamed.ListChooserFragment.class);
            clickRow(actions, R.id.chooser_list_fragment_recycler, "Add");
            AppFlow.clickText(actions, inventory.getString(R.string.Done));
            waitFor("the log without additions", () -> inventory.findViewById(R.id.inventory_item_fragment_no_items_textview).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void printsTheLabelsOfThePickedProducts() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A fresh temporary directory stands for the printer's paper, so nothing from an
            // earlier run can match; printed(paper) reads the text from it.
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            JsonObject printer = new JsonObject();
            printer.addProperty("printerName", "Front");
            printer.addProperty("modelName", "SP700");
            printer.addProperty("ipAddress", "localhost");
            printer.addProperty("macAddress", "00:00:00:00:00:02");
            printer.addProperty("allCategory", true);
            printer.addProperty("defaultReceiptPrinter", true);
            // The printer is stored before open signs in, so it is on the server from the start of
            // the session.
            flow.backend.store().put("printers", printer, 5001);
            InventoryActivity inventory = open(flow);
            // The print button leads to the same pick page as the stock button, but saving there
            // prints the picked products' labels.
            AppFlow.click(inventory, R.id.inventory_list_fragment_print);
            pick(inventory, "Croissant");
            AppFlow.click(inventory, R.id.stock_selected_save);
            waitFor("the labels on the printer's paper", () -> printed(paper).contains("Croissant"));
        }
    }

    @Test
    public void takesStockOfEveryTrackedProduct() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            InventoryActivity inventory = open(flow);
            AppFlow.click(inventory, R.id.inventory_list_fragment_inventory_take);
            // The stock-take page lists the products to count itself, with no picking; counted
            // needs exactly one, the single tracked product of the seeded store.
            waitFor("the products to count", () -> counted(inventory) != null);
            // As in the adjustment, 1, 2, 0, 0 build 12.00, awaited on the server as 12.
            for (char digit : "1200".toCharArray()) counted(inventory).appendDigit(String.valueOf(digit));
            AppFlow.click(inventory, R.id.stock_selected_save);
            waitFor("the counted stock on the server", () -> croissant(flow).get("quantity").getAsDouble() == 12);
        }
    }

    @Test
    public void aStockTakeThatCannotReachTheServerSaysSo() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            InventoryActivity inventory = open(flow);
            AppFlow.click(inventory, R.id.inventory_list_fragment_inventory_take);
            waitFor("the products to count", () -> counted(inventory) != null);
            // The backend stops only after the count page has loaded, so loading succeeds and only
            // the save fails, which the error dialog must report.
            counted(inventory).appendDigit("5");
            flow.backend.stop();
            AppFlow.click(inventory, R.id.stock_selected_save);
            waitFor("the failure", () -> AppFlow.dialogText().contains(inventory.getString(R.string.error_inventory_save)));
        }
    }

    @Test
    public void theStockListStopsRefreshingWhenTheServerIsOutOfReach() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            InventoryActivity inventory = open(flow);
            flow.backend.stop();
            // The backend is already stopped when the screen is left and shown again, and the test
            // then expects the swipe layout's refresh indicator to stop rather than keep spinning.
            AppFlow.leaveAndReturn();
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = inventory.findViewById(R.id.inventory_list_fragment_swipe_layout);
            waitFor("the refresh to end", () -> !swipe.isRefreshing());
        }
    }

    /**
     * A cash sale of a croissant takes it from stock, logged as a sale that opens the sale's order; the refund of the
     * order's items puts it back, logged as a return.
     */
    @Test
    public void aSaleTakesItsItemsFromStockAndTheirRefundPutsThemBack() throws Exception {
        // features goes in as a hook so RefundFlow applies it to its backend before its own
        // sign-in, as open(AppFlow) does.
        try (RefundFlow flow = new RefundFlow(InventoryActivityTest::features)) {
            flow.cashSale(4003L);
            InventoryActivity inventory = open(flow.app, flow.home);
            // The two stock waits differ by the one croissant sold: 23.00 after the sale, 24.00
            // once it is returned.
            waitFor("the stock less the croissant sold", () -> "23.00".equals(inStock(inventory)));
            RecyclerView log = log(inventory, "Croissant", 1);
            waitFor("the sale in the product's log", () -> shows(log, inventory.getString(R.string.Sale)));

            // The sale's row in the log opens the order it came from, a ClosedOrderActivity.
            clickRow(inventory, R.id.inventory_item_fragment_recycler, inventory.getString(R.string.Sale));
            ClosedOrderActivity screen = flow.app.next(ClosedOrderActivity.class);
            AppFlow.click(screen, R.id.closed_order_return_items_button);
            // Every item of the order is selected for return, here the one croissant.
            AppFlow.click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            AppFlow.click(screen, R.id.refund_items_refund_button);
            // Polls the server's inventory logs of 5001 for any record whose action is RETURN, so
            // the refund is known to have reached stock before the screen is opened again.
            waitFor("the return in the server's stock log", () -> !flow.app.backend.store().list("inventorylogs", 5001, l -> "RETURN".equals(backend.Store.str(l, "action"))).isEmpty());
            // Waits for the app's calls to the server to end before a second inventory screen is
            // opened from Home.
            AppFlow.callsEnded();
            InventoryActivity again = open(flow.app, flow.home);
            waitFor("the stock with the croissant back", () -> "24.00".equals(inStock(again)));
            // The log now has two entries: the sale and the return.
            RecyclerView both = log(again, "Croissant", 2);
            waitFor("the return in the product's log", () -> shows(both, again.getString(R.string.Return)));
        }
    }

    /** What the stock list shows in stock for its one product, the croissant, once its row is laid out. */
    private static String inStock(InventoryActivity inventory) {
        RecyclerView list = inventory.findViewById(R.id.inventory_list_fragment_recycler);
        // Returns null until the croissant's row is laid out, which keeps waitFor polling; it
        // reads the first child because the list holds only that product.
        if (list == null || !shows(list, "Croissant")) return null;
        return String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.inventory_holder_quantity)).getText());
    }

    /** Whether a row of the list, laid out, shows the text. */
    private static boolean shows(RecyclerView list, String text) {
        // A RecyclerView creates row views only in layout, so the list is measured and laid out at
        // a fixed size before its texts are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        return AppFlow.find(list, text) != null;
    }

    /** Opens the product's inventory log from the stock list; returns the log's list once it shows the count of entries. */
    private static RecyclerView log(InventoryActivity inventory, String product, int entries) {
        // Same steps as the log check in the search test: tap the product's row, run the main
        // looper a second ahead for its animation, then wait for the log's exact entry count.
        clickRow(inventory, R.id.inventory_list_fragment_recycler, product);
        // the list opens the product after its short animation
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor("the product's log", () -> {
            RecyclerView log = inventory.findViewById(R.id.inventory_item_fragment_recycler);
            return log != null && log.getAdapter() != null && log.getAdapter().getItemCount() == entries;
        });
        // Looked up again after the wait, as the log's list is a view of the product's page that
        // shows only after the tap.
        return inventory.findViewById(R.id.inventory_item_fragment_recycler);
    }

    /** Taps the day on the log's calendar (the months run down to this one). */
    private static void tapDay(View calendar, java.time.LocalDate day) {
        RecyclerView months = calendar.findViewById(R.id.day_range_fragment_calendar_view);
        // Laying the calendar out creates the month views that the lookup below reads by position.
        months.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 1280, 2400);
        // back counts whole months from the day's month to the current one; the last child is
        // taken as the current month, so a day in the month before gives back = 1 and the
        // second-to-last child.
        long back = java.time.temporal.ChronoUnit.MONTHS.between(java.time.YearMonth.from(day), java.time.YearMonth.now());
        // The lookup finds the view showing the day's number inside that month; the loop below
        // then climbs from it to the nearest ancestor with a click listener, the tappable day
        // cell.
        View cell = AppFlow.find(months.getChildAt(months.getChildCount() - 1 - (int) back), String.valueOf(day.getDayOfMonth()));
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        // Idles after the tap so the calendar takes the picked day before the next tap or the
        // save.
        AppFlow.idle();
    }

    private static View calendar(InventoryActivity inventory) {
        // The toolbar's date button opens the day-range picker, found with the fragment-tree
        // search of the menu tests.
        AppFlow.click(inventory, R.id.inventory_item_fragment_toolbar_date);
        return com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.view(inventory.getSupportFragmentManager(), unnamed.DayRangeFragment.class);
    }

    @Test
    public void aProductsLogShowsTheDaysPickedOnTheCalendar() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // the server's history: a count three days ago
            java.time.LocalDate then = java.time.LocalDate.now().minusDays(3);
            // A server-side log entry of 4 added to product 4003, from 20 to 24, stored directly
            // so the app reads it as history.
            JsonObject entry = new JsonObject();
            entry.addProperty("productId", 4003);
            entry.addProperty("action", "ADD");
            entry.addProperty("beforeQty", 20);
            entry.addProperty("afterQty", 24);
            entry.addProperty("qtyChange", 4);
            // Noon in the system zone keeps the entry's instant on the local day then, the day
            // tapped on the calendar later.
            String on = backend.Store.date(then.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), null);
            entry.addProperty("createdOn", on);
            entry.addProperty("modifiedOn", on);
            flow.backend.store().put("inventorylogs", entry, 5001);
            InventoryActivity inventory = open(flow);
            // the last seven days hold it
            log(inventory, "Croissant", 1);

            View today = calendar(inventory);
            // A single tap on today, saved, asks for today alone, a range that leaves out the
            // entry from three days back.
            tapDay(today, java.time.LocalDate.now());
            today.findViewById(R.id.day_range_fragment_save_button).performClick();
            AppFlow.idle();
            waitFor("the log of today, without it", () -> inventory.findViewById(R.id.inventory_item_fragment_no_items_textview).getVisibility() == View.VISIBLE);

            View range = calendar(inventory);
            // Two taps make a range: first the entry's day, then today, which takes in the entry.
            tapDay(range, then);
            tapDay(range, java.time.LocalDate.now());
            range.findViewById(R.id.day_range_fragment_save_button).performClick();
            AppFlow.idle();
            waitFor("the log from that day to today, with it", () -> {
                RecyclerView log = inventory.findViewById(R.id.inventory_item_fragment_recycler);
                // Both conditions are checked, so the wait needs the one entry shown and the
                // empty-log text hidden.
                return log.getAdapter().getItemCount() == 1 && inventory.findViewById(R.id.inventory_item_fragment_no_items_textview).getVisibility() != View.VISIBLE;
            });
        }
    }

    /** The count field of the only product on the list of picked products, once it shows. */
    static AmountEditText counted(Activity screen) {
        // Idles first, so a caller polling through waitFor gives the app a chance to build the
        // picked list between reads.
        AppFlow.idle();
        RecyclerView picked = screen.findViewById(R.id.stock_selected_product_recycler);
        // Anything but exactly one picked product returns null, which callers treat as not yet
        // shown.
        if (picked == null || picked.getAdapter() == null || picked.getAdapter().getItemCount() != 1) return null;
        picked.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        picked.layout(0, 0, 1280, 2400);
        // Null too when layout has not made that row a child; otherwise the row's counted field,
        // an AmountEditText.
        return picked.getChildCount() == 1 ? picked.getChildAt(0).findViewById(R.id.selected_product_holder_counted) : null;
    }

}
