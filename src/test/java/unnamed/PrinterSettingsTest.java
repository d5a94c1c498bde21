/*
 * Drives the printer settings screens under Robolectric the way a user taps them, then checks the
 * result in the backend's store, in the app's printer manager and on the printed paper. Each test
 * opens a PrintingFlow in try-with-resources, so its close runs even when an assertion fails. Any
 * server data the sign-in sync must load is put in the store before signing in. Screens are
 * reached by clicking rows found by their visible text, and the private shows helper lays the pane
 * out before searching it, so list rows exist to be found. Checks that follow a tap are polled
 * with PrintingFlow.waitFor, which fails once its deadline passes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Printers are found by the printer settings' auto detect on this machine (stubs/printers.conf),
 * kept on the server, and one is chosen as the receipt printer, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

    /**
     * Starts with no printers on the server and runs auto detect. It checks that both found
     * printers are stored with the addresses the scan reported, then picks the one at localhost as
     * the customer receipt printer and checks that the choice reaches both the server and the app.
     */
    @Test
    public void autoDetectAddsThisMachinesPrintersAndOneIsChosenForReceipts() throws Exception {
        try (PrintingFlow flow = new PrintingFlow().signedIn()) {
            // setup() takes the activity through create, start and resume, so its fragments and
            // views exist as soon as get returns.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            AppFlow.clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.Printers));
            // The empty-list text is the sign that the printer list has loaded; if the server
            // already held printers, this wait would run to its 90 second deadline and fail.
            PrintingFlow.waitFor("the printer list", () -> shows(pane, settings.getString(R.string.NoPrinters)));

            AppFlow.clickRow(pane, R.id.printer_settings_recycler_view, settings.getString(R.string.PrinterAutoDetect));
            // Both rows must appear, one for a printer at localhost and one for a printer at
            // 127.0.0.1.
            PrintingFlow.waitFor("the found printers", () -> shows(pane, "localhost") && shows(pane, "127.0.0.1"));
            Map<String, JsonObject> stored = new HashMap<>();
            // Printers are keyed by model name, so two printers of one model would collapse into
            // one entry and the size check below would fail; the filter p -> true keeps every
            // stored printer.
            for (JsonObject p : flow.backend.store().list("printers", 5001, p -> true)) stored.put(p.get("modelName").getAsString(), p);
            // Exactly two printers were stored, and each model was saved with the address the scan
            // reported for it.
            assertEquals(2, stored.size());
            assertEquals("127.0.0.1", stored.get("TM-U220").get("ipAddress").getAsString());
            assertEquals("00:00:00:00:00:02", stored.get("SP700").get("macAddress").getAsString());
            // Once the found printers are listed, the empty-list text must be gone.
            assertFalse(shows(pane, settings.getString(R.string.NoPrinters)));

            // Opens the chooser for the customer receipt printer; its choices show in the base
            // settings list, which is why the next click uses that recycler view rather than the
            // printer list.
            AppFlow.clickRow(pane, R.id.printer_settings_recycler_view, settings.getString(R.string.CustomerReceiptPrinter));
            AppFlow.clickRow(pane, R.id.base_settings_recycler_view, "localhost");
            long sp700 = stored.get("SP700").get("id").getAsLong();
            // The store lookup is repeated on every poll, so the wait sees the latest saved
            // printer and ends once its receipt flag is true.
            PrintingFlow.waitFor("the receipt printer on the server", () -> flow.backend.store().get("printers", sp700, 5001).get("defaultReceiptPrinter").getAsBoolean());
            PrintingFlow.waitFor("the receipt printer in the app", () -> {
                PrinterInfo receipts = talnorio.getInstance().getPrinterManager().getReceiptPrinter();
                // Written as Long.valueOf(sp700).equals(...), the check yields false rather than
                // an exception while the identifier is still unset, so the wait keeps polling.
                return receipts != null && Long.valueOf(sp700).equals(receipts.getIdentifier());
            });
            // The printer settings fragment must still be resumed after the choice, so picking a
            // receipt printer leaves the printer settings page showing.
            assertTrue(settings.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrinterSettingsFragment && f.isResumed()));
        }
    }

    /** Add on the printer list: name, address and model typed into the new printer dialog, Save, then Test print. */
    @Test
    public void aPrinterAddedByHandIsKeptOnTheServerAndTestPrints() throws Exception {
        try (PrintingFlow flow = new PrintingFlow().signedIn()) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            View dialog = newPrinterBar(settings, pane);
            dialog.findViewById(R.id.edit_printer_model_layout).performClick();
            // Tapping the model field opens a popup window rather than a dialog, so its list is
            // reached through Robolectric's shadow of the application, which records the latest
            // popup shown.
            ListView models = org.robolectric.Shadows.shadowOf(flow.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview_with_border_listview);
            // Clicks position 9 with id 9 and no clicked view; the stored model asserted below
            // shows which model that position holds.
            models.performItemClick(null, 9, 9);
            AppFlow.clickText(dialog, settings.getString(R.string.Save));

            // Waits for exactly one stored printer; the filter keeps all of them, so a second
            // saved printer would also fail this wait.
            PrintingFlow.waitFor("the printer on the server", () -> flow.backend.store().list("printers", 5001, p -> true).size() == 1);
            JsonObject stored = flow.backend.store().list("printers", 5001, p -> true).get(0);
            assertEquals("Bar", stored.get("printerName").getAsString());
            assertEquals("TM-U220", stored.get("modelName").getAsString());
            assertEquals("127.0.0.1", stored.get("ipAddress").getAsString());
            PrintingFlow.waitFor("the printer in the list", () -> shows(pane, "Bar"));

            // Tapping the row opens the edit dialog, the latest dialog Robolectric recorded, which
            // holds the test print button.
            AppFlow.clickRow(pane, R.id.printer_settings_recycler_view, "Bar");
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.edit_printer_button_test).performClick();
            // The wait ends when the paper holds the [cut] marker and the print queue is empty, so
            // the returned text holds the whole job.
            String paper = flow.waitForPrinted("[cut]");
            // The paper must start with the header for the saved model and address, and (?s) lets
            // .* cross lines so the Item 1 line at $9.99 can sit anywhere in the job; the paper is
            // the failure message.
            assertTrue(paper, paper.startsWith("# TM-U220 TCP:127.0.0.1\n") && paper.matches("(?s).*Item 1 +\\$9\\.99\n.*"));
        }
    }

    /** A tag ticked in a new printer's Tags before Save is kept on the server with the printer. */
    @Test
    public void aTagPickedForANewPrinterIsKeptWithIt() throws Exception {
        // Not signed in yet, so the tag goes into the store first and the sign-in sync then loads
        // it for the Tags selector.
        try (PrintingFlow flow = new PrintingFlow()) {
            // Gson's JsonParser.parseString parses leniently, so it accepts the unquoted keys and
            // single-quoted strings.
            flow.backend.store().put("tags", JsonParser.parseString("{id: 4700, tagId: 4700, name: 'Hot drinks'}").getAsJsonObject(), 5001);
            flow.signedIn();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            View dialog = newPrinterBar(settings, pane);
            // Tags is a row of the dialog's sub options and opens a selector inside the same
            // dialog.
            AppFlow.clickRow(dialog, R.id.edit_printer_sub_options, settings.getString(R.string.Tags));
            AppFlow.clickRow(dialog, R.id.selector_fragment_recycler_view, "Hot drinks");
            // Back is searched for only inside the selector header, so a Back text elsewhere in
            // the dialog is not clicked.
            AppFlow.clickText(dialog.findViewById(R.id.selector_fragment_header), settings.getString(R.string.Back));
            // Called before Save, as the clock-out test does between its taps, so the selector's
            // calls end before the save starts.
            AppFlow.callsEnded();
            AppFlow.clickText(dialog, settings.getString(R.string.Save));

            // Matches the serialized tag array against the tag's name; exactly one printer must
            // carry it.
            PrintingFlow.waitFor("the printer's tag on the server", () -> flow.backend.store().list("printers", 5001,
                    p -> p.has("tags") && p.getAsJsonArray("tags").toString().contains("Hot drinks")).size() == 1);
        }
    }

    /**
     * A kitchen printer narrowed to the Bakery in its edit dialog's Categories: kept on the server,
     * and of an order's kitchen ticket it prints the croissant but not the latte.
     */
    @Test
    public void aPrinterNarrowedToOneCategoryPrintsOnlyItsItems() throws Exception {
        try (PrintingFlow flow = new PrintingFlow()) {
            // Front is the receipt printer for all categories, so it also prints the order below;
            // its job on the same paper is why the kitchen ticket must be cut out.
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            // put returns the saved object, and its generated id is kept to read this printer
            // back.
            long kitchen = flow.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: TM-U220, ipAddress: '127.0.0.1',"
                    + " macAddress: '00:00:00:00:00:01', allCategory: true}").getAsJsonObject(), 5001).get("id").getAsLong();
            // Signing in after seeding lets the sync load both printers.
            flow.signedIn();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            AppFlow.clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.Printers));
            PrintingFlow.waitFor("the printer list", () -> shows(pane, "Kitchen"));
            AppFlow.clickRow(pane, R.id.printer_settings_recycler_view, "Kitchen");
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            AppFlow.clickRow(dialog, R.id.edit_printer_sub_options, settings.getString(R.string.Categories));
            // all categories are ticked: the coffee is taken off, and with it "all"
            AppFlow.clickRow(dialog, R.id.selector_fragment_recycler_view, "Coffee");
            AppFlow.clickText(dialog.findViewById(R.id.selector_fragment_header), settings.getString(R.string.Back));
            AppFlow.clickText(dialog, settings.getString(R.string.Save));

            // allCategory turning false on the server is the sign that the save landed; the
            // per-category entries are then read from the same printer.
            PrintingFlow.waitFor("the categories on the server", () -> !flow.backend.store().get("printers", kitchen, 5001).get("allCategory").getAsBoolean());
            Map<Long, Boolean> assigned = new HashMap<>();
            // backend.Store.objects gives the categoryAssignments entries as JSON objects, each
            // pairing a category id with whether the printer prints it.
            for (JsonObject a : backend.Store.objects(flow.backend.store().get("printers", kitchen, 5001).getAsJsonArray("categoryAssignments"))) {
                assigned.put(a.get("categoryId").getAsLong(), a.get("isAssigned").getAsBoolean());
            }
            // Category 3002 must be assigned. Category 3001 must be unassigned or have no entry at
            // all, and getOrDefault treats both the same.
            assertEquals(Boolean.TRUE, assigned.get(3002L));
            assertFalse(assigned.getOrDefault(3001L, false));
            AppFlow.callsEnded();

            // The ticket checks below expect the Croissant to reach the narrowed printer and the
            // Latte to be left off it.
            talnorio.getInstance().getOrderManager().sendItemsToKitchen(flow.app, PrintingFlow.order(4002, 4003), null, null, false, false);
            // Both headers must be on the paper before the kitchen ticket is cut out, since Front
            // covers all categories and prints too.
            PrintingFlow.waitFor("both tickets", () -> flow.printed().contains("# TM-U220") && flow.printed().contains("# SP700"));
            String paper = flow.waitForPrinted("Croissant");
            // printed joins every job in file modification order, so the kitchen ticket runs from
            // its header up to Front's header, if that follows; with Front's job first, this
            // substring already drops it.
            String kitchenTicket = paper.substring(paper.indexOf("# TM-U220"));
            // The text starts with the kitchen header, so Front's header cannot be at index 0; a
            // result above 0 means Front's job follows and is cut off.
            if (kitchenTicket.indexOf("# SP700") > 0) kitchenTicket = kitchenTicket.substring(0, kitchenTicket.indexOf("# SP700"));
            assertTrue(kitchenTicket, kitchenTicket.contains("Croissant") && !kitchenTicket.contains("Latte"));
        }
    }

    /** Auto detect while a receipt waits on a printer that does not answer: Yes to the warning clears the print queue. */
    @Test
    public void autoDetectWhileAReceiptWaitsClearsThePrintQueue() throws Exception {
        try (PrintingFlow flow = new PrintingFlow().signedIn()) {
            // Adds a receipt printer at the host front-desk, which the receipt below is sent to.
            flow.addReceiptPrinter("Front", "TM-U220", "front-desk", "00:00:00:00:00:09");
            OrderDetails order = PrintingFlow.order(4001);
            Payment payment = new Payment();
            payment.initForOrder(order, "CLIENT", "CASH");
            // Default PrintOptions are enough, because only the job being pending matters here,
            // not its text.
            ReceiptPrinter.createForDefaultPrinter(flow.app).printPaymentReceipt(flow.app, order, payment, new PrintOptions());
            // The test goes on only once the print manager holds a current job, the state the auto
            // detect warning is about.
            PrintingFlow.waitFor("the receipt waiting on its printer", PrintManager.INSTANCE::hasCurrentJob);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View pane = settings.findViewById(R.id.settings_fragments_layout);
            AppFlow.clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.Printers));
            PrintingFlow.waitFor("the printer list", () -> shows(pane, "Front"));

            AppFlow.clickRow(pane, R.id.printer_settings_recycler_view, settings.getString(R.string.PrinterAutoDetect));
            // Auto detect raises a warning while the job is pending, and its positive button, Yes,
            // is pressed.
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Both checks run without a wait, so the queue and the current job must already be
            // cleared when the Yes press returns.
            assertTrue(PrintManager.INSTANCE.getQueue().isEmpty());
            assertFalse(PrintManager.INSTANCE.hasCurrentJob());
            // Detection still runs after the queue is cleared and lists both printers.
            PrintingFlow.waitFor("the found printers", () -> shows(pane, "localhost") && shows(pane, "127.0.0.1"));
        }
    }

    /**
     * Opens Printers on the settings pane, taps Add on the empty list and types the name Bar and the
     * address 127.0.0.1 into the new printer dialog, which it returns.
     */
    private static View newPrinterBar(SettingsActivity settings, View pane) {
        AppFlow.clickRow(pane, R.id.base_settings_recycler_view, settings.getString(R.string.Printers));
        // Precondition: the server holds no printers, since the empty-list text is awaited and the
        // wait otherwise times out.
        PrintingFlow.waitFor("the printer list", () -> shows(pane, settings.getString(R.string.NoPrinters)));
        // Add sits on the printer settings pane rather than in a list row, so it is clicked
        // directly.
        pane.findViewById(R.id.printer_settings_action_add).performClick();
        // Idling the main looper lets the dialog opened by the Add click be shown before
        // getLatestDialog reads it.
        AppFlow.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.edit_printer_edit_text_name)).setText("Bar");
        ((TextView) dialog.findViewById(R.id.edit_printer_edit_text_ip)).setText("127.0.0.1");
        // Only the name and the address are filled in; callers choose the model or tags and press
        // Save.
        return dialog;
    }

    /** Whether a view under root, laid out as on a tablet, shows the text. */
    private static boolean shows(View root, String text) {
        // An exact 1280 by 2400 measure and layout makes the RecyclerViews create and bind their
        // rows, which don't exist before layout. It is redone on each call, so rows added since
        // the last call are found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 2400);
        return find(root, text);
    }

    /**
     * Depth-first search that skips any view that is not VISIBLE, together with its whole subtree.
     * A TextView matches only when its whole text equals the given text, so "Bar" would not match
     * "Bar counter".
     */
    private static boolean find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
