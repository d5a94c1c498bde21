/*
 * Robolectric tests that drive the register screen by taps, using RegisterFlow and AppFlow, then
 * check what the backend's store holds once the order is saved. Each test opens its own AppFlow,
 * or a PrintingFlow whose ui field is one, in try-with-resources, so no state carries from one
 * test to the next. Some tests first seed the store (modifiers, gratuities, customers, printers,
 * merchant settings) before the register is opened. They act through line editors and batch
 * dialogs, found as fragments tagged NavDialogFragment, and through popup lists. They then poll
 * either the shown order list or the stored orders until the expected result appears.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapOrderItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The order's lines on the register: edit, split, remove, variants, and what the order carries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RegisterLinesTest {

    /** The line editor that a tap on an order line opens. */
    private static View editor(RegisterActivity register) {
        // findFragmentByTag returns null when no such dialog is open, so calling this before a tap
        // has opened the editor ends in a NullPointerException rather than an empty view.
        return register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
    }

    /** The lines of the store's saved order on the server that holds the named item, each "name quantity price". */
    private static List<String> savedLines(AppFlow flow, String item) {
        // The result gathers lines from every matching order, so if two stored orders match, their
        // lines are all joined and an exact comparison in saveAndWait fails.
        List<String> lines = new ArrayList<>();
        // The match is on the whole order's JSON text, so the item name may appear in any field,
        // not only in a line's name.
        for (JsonObject order : flow.backend.store().list("orders", 5001, o -> String.valueOf(o).contains(item))) {
            for (JsonElement line : order.getAsJsonArray("orderDetails")) {
                JsonObject l = line.getAsJsonObject();
                // A line kept in the order but flagged isDeleted is left out, so removed lines do
                // not count.
                if (!backend.Store.bool(l, "isDeleted")) {
                    // stripTrailingZeros plus toPlainString gives the plain short form: a quantity
                    // 1.000 becomes "1", a price 3.750 becomes "3.75" and 10.00 becomes "10"
                    // rather than "1E+1".
                    lines.add(backend.Store.str(l, "name") + " " + l.get("quantity").getAsBigDecimal().stripTrailingZeros().toPlainString()
                            + " " + l.get("price").getAsBigDecimal().stripTrailingZeros().toPlainString());
                }
            }
        }
        return lines;
    }

    /**
     * Saves the register's order and waits until the stored lines holding item, written as
     * List.toString, equal the expected text, e.g. "[Latte 1 3.75, Latte 1 3.75]".
     */
    private static void saveAndWait(AppFlow flow, RegisterActivity register, String item, String lines) {
        // the line editor closes once its own save is done; the register's save button lies under it until then
        waitFor("the editor to close", () -> register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null);
        // Saving goes through the register's own button, just as a user would press it after the
        // editor's save.
        click(register, R.id.order_save_button);
        // A one-element array lets the lambda record the last text it read, since a local captured
        // by a lambda must be effectively final.
        String[] saved = {""};
        try {
            // The assignment sits inside the comparison, so each poll both stores what it saw and
            // tests it.
            waitFor("the saved order " + lines, () -> (saved[0] = String.valueOf(savedLines(flow, item))).equals(lines));
        } catch (AssertionError e) {
            // The failure message is replaced by the last stored lines, so a mismatch shows what
            // was actually saved.
            throw new AssertionError(saved[0], e);
        }
    }

    /**
     * Enters a custom amount from the keypad, reprices its line to 5.00 in the line editor, and
     * expects the store to hold one line at price 5.
     */
    @Test
    public void aLineRepricedInItsEditorIsSavedAtThatPrice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            click(register, R.id.register_keypad_button);
            for (int key : new int[] {R.id.keypad_4_button, R.id.keypad_5_button, R.id.keypad_0_button}) click(register, key);
            click(register, R.id.keypad_add_button);
            String custom = register.getString(R.string.CustomAmount);
            waitFor("the custom amount on the order", () -> orderItems(register).contains(custom));
            tapOrderItem(register, custom);
            // The editor's keys are found by tag from the window's root view, so keys outside the
            // editor's own view hierarchy are found as well.
            View keyboard = editor(register).getRootView();
            // Three deletes clear the digits in the editor's amount, then 5, 0, 0 enter the new
            // price that is checked as "$5.00" below.
            for (String key : new String[] {"delete", "delete", "delete", "5", "0", "0"}) {
                keyboard.findViewWithTag(key).performClick();
            }
            AppFlow.clickText(editor(register), register.getString(R.string.Save));
            waitFor("the new price on the line", () -> orderItems(register).contains("$5.00"));
            // Quantity 1 and price 5.00 come out as "1 5" after trailing zeros are stripped.
            saveAndWait(flow, register, custom, "[" + custom + " 1 5]");
        }
    }

    /**
     * One tap on plus makes the Latte line hold more than one, then a two-way split should leave
     * two lines of quantity 1 at 3.75 each.
     */
    @Test
    public void aLineSplitTwoWaysBecomesTwoLines() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.stepper_numeric_plus).performClick();
            editor(register).findViewById(R.id.edit_order_item_split_item_layout).performClick();
            // The split screen opens on the UI thread's queue, so it is drained before the split
            // button is looked up; editor(register) is looked up again at each step rather than
            // held.
            AppFlow.idle();
            editor(register).findViewById(R.id.split_order_item_split_2_ways_button).performClick();
            AppFlow.idle();
            AppFlow.clickText(editor(register), register.getString(R.string.Save));
            // With limit -1, split keeps trailing empty pieces, so exactly two "Latte" occurrences
            // give three pieces even when one sits at the very end.
            waitFor("two latte lines", () -> orderItems(register).split("Latte", -1).length == 3);
            saveAndWait(flow, register, "Latte", "[Latte 1 3.75, Latte 1 3.75]");
        }
    }

    /**
     * Removes a saved Latte line through its editor's Delete and expects only the Espresso line
     * left in the store.
     */
    @Test
    public void aRemovedLineLeavesTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            tapOrderItem(register, "Latte");
            // a line just added is taken back with the stepper; once saved, its editor offers Delete
            AppFlow.clickText(editor(register), register.getString(R.string.Save));
            // The second tap must wait for the first editor to go, or editor(register) could
            // return the closing one.
            waitFor("the editor to close", () -> register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null);
            // Advances the main looper's clock by one second, running work posted with a delay up
            // to then before the line is tapped again.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.edit_order_item_delete_button).performClick();
            AppFlow.idle();
            // Delete asks for confirmation; the positive button of that dialog carries out the
            // removal.
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor("the latte off the order", () -> !orderItems(register).contains("Latte"));
            assertTrue(orderItems(register).contains("Espresso"));
            saveAndWait(flow, register, "Espresso", "[Espresso 1 2.5]");
        }
    }

    /**
     * Seeds a Size modifier with Small and Large options, ties it to product 4002 and gives that
     * product two variants priced 3.25 and 4.5, then picks Large in the picker.
     */
    @Test
    public void aVariantChosenInThePickerLandsOnTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.backend.store().put("modifiers", JsonParser.parseString("{id: 4700, modifierName: Size, modifierType: VARIATION, minSelection: 1,"
                    + " maxSelection: 1, modifierOptions: [{id: 4701, label: Small, modifierId: 4700, isActive: true},"
                    + " {id: 4702, label: Large, modifierId: 4700, isActive: true}]}").getAsJsonObject(), 5001);
            // The product object fetched from the store is changed in place here before the
            // register is opened.
            JsonObject latte = flow.backend.store().get("products", 4002, 5001);
            latte.add("modiferAssociations", JsonParser.parseString("[{id: 4800, modifierId: 4700, productId: 4002}]"));
            latte.add("productVariants", JsonParser.parseString("[{id: 4011, name: 'Latte Small', price: 3.25, productType: REGULAR,"
                    + " modifierOptions: [{id: 4901, modifierOptionId: 4701, modifierId: 4700, label: Small}]},"
                    + " {id: 4012, name: 'Latte Large', price: 4.5, productType: REGULAR,"
                    + " modifierOptions: [{id: 4902, modifierOptionId: 4702, modifierId: 4700, label: Large}]}]"));
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            androidx.fragment.app.Fragment menu = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            // The picker is a child fragment of the menu fragment, not of the activity, so it is
            // looked up through the menu's child fragment manager.
            View dialog = menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView();
            AppFlow.clickRow(dialog, R.id.item_select_modifiers_recyclerview, "Large");
            // "$4.50" is the Large variant's price of 4.5, so it shows that the variant rather
            // than the plain product was added.
            waitFor("the large latte on the order", () -> orderItems(register).contains("$4.50"));
            // the picker closes itself 200 ms after the pick, before the register can be left
            waitFor("the picker to close", () -> menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment") == null);
            // The saved line is named with the option joined to the product name.
            saveAndWait(flow, register, "Latte", "[Latte + Large 1 4.5]");
        }
    }

    /** Taps the entry of the popup list shown last that holds the given text. */
    private static void pickFromPopup(int listId, String text) {
        // Reads the popup window Robolectric recorded last, so a call must follow the tap that
        // opened the wanted popup.
        android.widget.ListView list = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first entry whose text holds the given text is picked, so a shorter text can
            // match an earlier, longer entry.
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                // No row view is passed; position and id are both the index.
                list.performItemClick(null, i, i);
                AppFlow.idle();
                return;
            }
        }
        // On a miss, every entry is listed in the error, to show what the popup held instead.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.append(list.getAdapter().getItem(i)).append(", ");
        throw new AssertionError("the popup holds no " + text + " but " + items);
    }

    /**
     * Types 4 into the guests field, confirms it with Done, saves, and expects exactly one stored
     * Latte order with numGuests 4.
     */
    @Test
    public void theGuestsEnteredInTheHeaderAreSavedWithTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            android.widget.EditText guests = ((com.talnorio.androidclient.ui.common.EditTextWithLabel)
                    register.findViewById(R.id.order_restaurant_header_guests_edit_layout)).getEditText();
            guests.requestFocus();
            guests.setText("4");
            // The Done action is what hands the typed count to the order; setText alone is
            // followed by it here.
            guests.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            AppFlow.idle();
            click(register, R.id.order_save_button);
            waitFor("the saved guests", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).contains("Latte") && backend.Store.lng(o, "numGuests") == 4).size() == 1);
        }
    }

    /**
     * Presses Done on the empty guests field before the order has any line, then checks that
     * adding a Latte still shows it.
     */
    @Test
    public void doneOnTheEmptyGuestsBeforeAnyLineLeavesTheRegisterWorking() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            android.widget.EditText guests = ((com.talnorio.androidclient.ui.common.EditTextWithLabel)
                    register.findViewById(R.id.order_restaurant_header_guests_edit_layout)).getEditText();
            guests.requestFocus();
            guests.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            AppFlow.idle();
            tapMenu(register, "Latte");
            waitFor("the latte on the order", () -> orderItems(register).contains("Latte"));
        }
    }

    /**
     * Adds a cashier, picks them from the server popup in the header, and expects the saved Latte
     * order to carry ownedBy 7002.
     */
    @Test
    public void anOrderTransferredToAnotherServerIsSavedAsTheirs() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            AppFlow.addCashier(flow.backend, "Casey", "Cashier");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            click(register, R.id.order_restaurant_header_server_edit_button);
            pickFromPopup(R.id.popup_listview_with_title_listview, "Casey");
            // The header must show the new name before saving, so the change has reached the order
            // first.
            waitFor("the new server in the header", () -> RegisterFlow.texts(register.findViewById(R.id.order_restaurant_header_server_edit_layout)).contains("Casey"));
            click(register, R.id.order_save_button);
            waitFor("the order saved as the cashier's", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).contains("Latte") && backend.Store.lng(o, "ownedBy") == 7002).size() == 1);
        }
    }

    /**
     * Stores a customer, types part of the surname in the header, picks the match from the lookup
     * popup, and expects the saved order's customerId to be that stored customer's id.
     */
    @Test
    public void aCustomerLookedUpInTheHeaderIsSavedWithTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject customer = JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject();
            // The id is read from the object that put returns, so the check below uses the value
            // the store assigned.
            long id = flow.backend.store().put("customers", customer, 5001).get("id").getAsLong();
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            android.widget.EditText name = ((com.talnorio.androidclient.ui.customer.lookup.CustomerEditText)
                    register.findViewById(R.id.order_restaurant_header_customer_edit_layout)).getEditText();
            name.requestFocus();
            // Letters are appended one at a time, so each change to the field's text is seen as
            // typing.
            name.append("R");
            name.append("e");
            AppFlow.idle();
            // The lookup list is the popup window shown last, opened by the typing above.
            View lookup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            waitFor("the customer found", () -> RegisterFlow.texts(lookup).contains("Dana Reyes"));
            AppFlow.clickRow(lookup, R.id.customer_lookup_recycler_view, "Dana Reyes");
            click(register, R.id.order_save_button);
            waitFor("the order saved with its customer", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).contains("Latte") && backend.Store.lng(o, "customerId") == id).size() == 1);
        }
    }
    /**
     * Adds a service charge from the order's batch menu and expects the stored Latte order's
     * gratuities to name it.
     */
    @Test
    public void aServiceChargeFromTheBatchMenuIsSavedWithTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // gratuityRate 10 on a Latte of 3.75 gives 0.375, which the footer check below expects
            // to show as $0.38.
            flow.backend.store().put("gratuities", JsonParser.parseString("{gratuityName: Service, gratuityRate: 10, gratuityType: 0,"
                    + " channelType: 0, isActive: true, isAutomatic: 0}").getAsJsonObject(), 5001);
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            click(register, R.id.order_edit_button);
            pickFromPopup(R.id.popup_listview_with_title_listview, register.getString(R.string.ServiceCharge));
            androidx.fragment.app.Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            // The charge list opens as a dialog under the order fragment's child fragment manager,
            // not the activity's.
            View charges = order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            AppFlow.clickRow(charges, R.id.base_hr_fragment_recycler_view, "Service");
            // Footer texts are joined with newlines, so the name and its amount must be adjacent
            // entries.
            waitFor("the service charge on the order", () -> RegisterFlow.texts(register.findViewById(R.id.order_items_footer_view)).contains("Service\n$0.38"));
            click(register, R.id.order_save_button);
            waitFor("the saved service charge", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o.get("gratuities")).contains("Service") && String.valueOf(o).contains("Latte")).size() == 1);
        }
    }


    /**
     * With seats sorted by Position and a new seat added, a Latte added next must show under seat
     * 1 and be saved with positionNo 1.
     */
    @Test
    public void aProductAddedUnderANewSeatIsSavedOnThatSeat() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The premium restaurant feature is turned on before the register opens, as the seat
            // controls are used below.
            com.talnorio.androidclient.ui.dashboard.HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            click(register, R.id.order_restaurant_header_sort_by_layout);
            pickFromPopup(R.id.popup_listview_listview, "Position");
            click(register, R.id.order_float_add_position_button);
            tapMenu(register, "Latte");
            String seat = register.getString(R.string.PositionNumber, 1);
            // (?s) lets the dot cross newlines, while the seat label must end its own entry and
            // come before Latte.
            waitFor("the latte under seat 1", () -> orderItems(register).matches("(?s).*" + seat + "\n.*Latte.*"));
            click(register, R.id.order_save_button);
            // Requiring a comma or brace after the 1 keeps positionNo values such as 10 or 12 from
            // matching.
            waitFor("the latte saved on seat 1", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).matches(".*\"positionNo\":1[,}].*") && String.valueOf(o).contains("Latte")).size() == 1);
        }
    }

    /**
     * Selects the Latte in the batch delete dialog, confirms, and expects only the Espresso line
     * both shown and stored.
     */
    @Test
    public void batchDeleteTakesTheSelectedLinesOffTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            click(register, R.id.order_edit_button);
            pickFromPopup(R.id.popup_listview_with_title_listview, register.getString(R.string.DeleteItems));
            androidx.fragment.app.Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            View batch = order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            // The batch dialog holds its own copy of the order item list, so the line is tapped
            // under the dialog's view.
            RegisterFlow.tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Done));
            AppFlow.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor("the latte off the order", () -> !orderItems(register).contains("Latte") && orderItems(register).contains("Espresso"));
            // No save button is pressed here; the test expects the confirmed batch delete itself
            // to reach the stored order.
            waitFor("the order saved without the latte", () -> String.valueOf(savedLines(flow, "Espresso")).equals("[Espresso 1 2.5]"));
        }
    }

    /**
     * Sends only the selected Espresso through the batch Send dialog and expects the printed
     * kitchen ticket to name Espresso and not Latte.
     */
    @Test
    public void batchSendPrintsOnlyTheSelectedLinesOnTheKitchenTicket() throws Exception {
        try (unnamed.PrintingFlow printing = new unnamed.PrintingFlow()) {
            // The printer record is stored before the register opens; allCategory true makes it
            // take every category.
            printing.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: 'TM-U220', ipAddress: '127.0.0.1',"
                    + " macAddress: '00:00:00:00:00:01', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            RegisterActivity register = register(printing.ui);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            click(register, R.id.order_edit_button);
            pickFromPopup(R.id.popup_listview_with_title_listview, register.getString(R.string.SendOrResend));
            androidx.fragment.app.Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            View batch = order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            RegisterFlow.tapOrderItem(batch, "Espresso");
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // The ticket text is waited for until "[cut]" is printed, and passed as the assert
            // message so a failure shows the ticket.
            String paper = printing.waitForPrinted("[cut]");
            assertTrue(paper, paper.contains("Espresso") && !paper.contains("Latte"));
        }
    }

    /**
     * Makes the merchant a retail one, so the send button reads Email, then e-mails the order and
     * expects a receipt notification to the address typed.
     */
    @Test
    public void aRetailOrderIsEmailedToTheAddressEntered() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Both the details and the settings are changed before the register is opened, which
            // is when the button's label is checked.
            JsonObject merchant = flow.backend.store().get("merchants", 5001, 0);
            merchant.getAsJsonObject("details").addProperty("industryTypeCode", "Retail");
            merchant.getAsJsonObject("settings").addProperty("businessType", "Retail");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            assertEquals(register.getString(R.string.Email), AppFlow.text(register, R.id.order_send_button));
            click(register, R.id.order_send_button);
            // the order is saved as the e-mail form opens; a user types the address meanwhile
            waitFor("the saved order", () -> savedLines(flow, "Latte").size() == 1);
            androidx.fragment.app.Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            View form = order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            // the form sends as soon as the address typed is a whole one (SendEmailFragment.onEmailChanged), and on Send
            ((android.widget.TextView) form.findViewById(R.id.send_email_address_edit_text)).setText("guest@example.com");
            // Send is pressed as well, so the address is sent even if typing it alone did not
            // trigger a send.
            form.findViewById(R.id.send_email_send_button).performClick();
            // The check is "more than zero", as typing a whole address and pressing Send may each
            // send one.
            waitFor("the receipt e-mail", () -> flow.backend.store().list("notifications", 5001,
                    n -> "guest@example.com".equals(backend.Store.str(n, "to")) && "RECEIPT".equals(backend.Store.str(n, "kind"))).size() > 0);
        }
    }

    /**
     * Turns on coursing, sorts by Course, adds a Latte, opens a new course and adds an Espresso,
     * then expects that line stored with course 2.
     */
    @Test
    public void aProductAddedUnderANewCourseIsSavedInThatCourse() throws Exception {
        try (unnamed.PrintingFlow printing = new unnamed.PrintingFlow()) {
            AppFlow flow = printing.ui;
            com.talnorio.androidclient.ui.dashboard.HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            printing.storeSetting("enableCoursing", "true");
            RegisterActivity register = register(flow);
            click(register, R.id.order_restaurant_header_sort_by_layout);
            pickFromPopup(R.id.popup_listview_listview, "Course");
            tapMenu(register, "Latte");
            // With sorting by Course, this add button starts the next course, so the Espresso
            // lands in course 2.
            click(register, R.id.order_add_button);
            tapMenu(register, "Espresso");
            String course2 = register.getString(R.string.CourseNumber, 2);
            // The Espresso must follow a "course 2" label that comes after the Latte, with
            // newlines crossed by (?s).
            waitFor("the espresso in course 2", () -> orderItems(register).matches("(?s).*Latte.*" + course2 + "\\n.*Espresso.*"));
            click(register, R.id.order_save_button);
            // the course goes with the line in its metaData
            waitFor("the espresso saved in course 2", () -> flow.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .anyMatch(l -> "Espresso".equals(backend.Store.str(l.getAsJsonObject(), "name"))
                            && String.valueOf(backend.Store.str(l.getAsJsonObject(), "metaData")).contains("\"cn\":2")));
        }
    }

    /**
     * Puts the selected Latte on a seat through the batch Set Position dialog and expects the
     * stored line to carry that seat number.
     */
    @Test
    public void batchSetSeatPutsTheSelectedLineOnTheSeatChosen() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            com.talnorio.androidclient.ui.dashboard.HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            click(register, R.id.order_edit_button);
            pickFromPopup(R.id.popup_listview_with_title_listview, register.getString(R.string.SetPosition));
            androidx.fragment.app.Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            View batch = order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            RegisterFlow.tapOrderItem(batch, "Latte");
            // One tap on plus moves the stepper off its first value; the seat is then read back
            // rather than assumed.
            batch.findViewById(R.id.stepper_numeric_plus).performClick();
            // Every non-digit is removed from the stepper's text, so a label around the number
            // leaves only its digits to parse.
            int seat = Integer.parseInt(String.valueOf(((android.widget.TextView) batch.findViewById(R.id.stepper_numeric_text)).getText()).replaceAll("\\D", ""));
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // No save button is pressed; Done in the batch dialog must itself bring the stored
            // line to the seat read above.
            waitFor("the latte saved on seat " + seat, () -> flow.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .anyMatch(l -> "Latte".equals(backend.Store.str(l.getAsJsonObject(), "name")) && backend.Store.lng(l.getAsJsonObject(), "positionNo") == seat));
        }
    }
}
