/*
 * Robolectric tests on a landscape tablet-sized screen that drive the register's batch edit menu
 * and its course and seat group headers. Each test checks the result on the fake backend's stored
 * orders or on the paper that a PrintingFlow captures. batch opens the edit popup and returns the
 * dialog that dialog() finds as the NavDialogFragment child of the order fragment; tapInDialog,
 * tapInOrder and openGroup act on that dialog and on the order list. twoCourses and twoSeats build
 * a shared starting order, a latte and an espresso in different groups. savedOrders and
 * waitForSeats turn the store into sorted strings, so each test compares against one expected
 * literal.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapOrderItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.PrintingFlow;

/** The register's batch edit (split, merge, repeat, set course, resend) and its course groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BatchEditTest {

    /** The lines of each of the store's orders on the server, each order "[name quantity, ...]", sorted. */
    private static String savedOrders(AppFlow flow) {
        // A TreeSet makes the result independent of the order in which the store lists orders; two
        // orders with identical lines collapse into one entry.
        TreeSet<String> orders = new TreeSet<>();
        // Every order the store lists under 5001 is taken, because the predicate filters nothing
        // out.
        for (JsonObject order : flow.backend.store().list("orders", 5001, o -> true)) {
            List<String> lines = new ArrayList<>();
            // Inside each order the lines keep their stored order, so a repeated or merged line
            // shows where it was appended.
            for (JsonElement line : order.getAsJsonArray("orderDetails")) {
                JsonObject l = line.getAsJsonObject();
                // Lines flagged isDeleted still sit in the stored order but are skipped, so a
                // removed line does not count.
                if (!backend.Store.bool(l, "isDeleted")) {
                    // stripTrailingZeros plus toPlainString turns a quantity of 1.00 into "1",
                    // 0.50 into "0.5", and 10 into "10" rather than "1E+1".
                    lines.add(backend.Store.str(l, "name") + " " + l.get("quantity").getAsBigDecimal().stripTrailingZeros().toPlainString());
                }
            }
            // An order left with no live lines is dropped, so it never shows as an empty "[]".
            if (!lines.isEmpty()) orders.add(lines.toString());
        }
        // Example: a latte-and-espresso order plus an espresso-only order give "[[Espresso 1],
        // [Latte 1, Espresso 1]]", since the set sorts the inner strings and 'E' comes before 'L'.
        return orders.toString();
    }

    /**
     * Polls until the store's orders, as rendered by savedOrders, equal the expected string
     * exactly, including line order and quantities.
     */
    private static void waitForSaved(AppFlow flow, String orders) {
        // A one-slot array lets the lambda keep its last rendering, since a captured local
        // variable must be effectively final.
        String[] saved = {""};
        try {
            waitFor("the saved orders " + orders, () -> (saved[0] = savedOrders(flow)).equals(orders));
        } catch (AssertionError e) {
            // On timeout the last rendering becomes the message, so a failure shows what the store
            // actually held.
            throw new AssertionError(saved[0], e);
        }
    }

    /** Opens the batch menu and picks the action with the given label; returns the batch dialog's view. */
    private static View batch(RegisterActivity register, int label) {
        // The edit button opens a popup list of batch actions, which Robolectric records as the
        // latest popup window.
        click(register, R.id.order_edit_button);
        ListView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_listview_with_title_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the label with equals, so an item that merely contains
            // the label does not match.
            if (register.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                // Idling lets the dialog opened by the click be in place when dialog() looks it
                // up.
                AppFlow.idle();
                return dialog(register);
            }
        }
        throw new AssertionError("the batch menu offers no " + register.getString(label));
    }

    /** The view of the dialog the order screen shows. */
    private static View dialog(RegisterActivity register) {
        // The dialog lives in the order fragment's child fragment manager under the tag
        // NavDialogFragment, not in the activity's own manager. If none is shown, the lookup
        // returns null and getView throws a NullPointerException.
        Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
        return order.getChildFragmentManager().findFragmentByTag("NavDialogFragment").getView();
    }

    @Test
    public void batchSplitMovesTheSelectedLinesToANewOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // RESTAURANT_PREMIUM is switched on before the register opens, as in each
            // split-and-merge test here.
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.SplitAndMerge);
            tapOrderItem(batch, "Espresso");
            AppFlow.clickText(batch, register.getString(R.string.Next));
            // The new-order button chooses a fresh order as the split target rather than an open
            // one.
            tapInDialog(register, R.id.split_order_new_order_button);
            // The dialog is fetched again for this step; only after Split does the register drop
            // the espresso.
            AppFlow.clickText(dialog(register), register.getString(R.string.Split));
            waitFor("the espresso off the order", () -> !orderItems(register).contains("Espresso") && orderItems(register).contains("Latte"));
            // The expectation is sorted, so "[Espresso 1]" comes before "[Latte 1]" whichever
            // order was saved first.
            waitForSaved(flow, "[[Espresso 1], [Latte 1]]");
        }
    }

    /** A split begun, then left by Back and Cancel: the order is saved whole, with both lines' total. */
    @Test
    public void aSplitLeftByBackAndCancelKeepsTheOrderTotal() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.SplitAndMerge);
            tapOrderItem(batch, "Espresso");
            AppFlow.clickText(batch, register.getString(R.string.Next));
            // Back returns from the target step to the line selection, and Cancel then leaves the
            // dialog without moving anything.
            AppFlow.clickText(dialog(register), register.getString(R.string.Back));
            AppFlow.clickText(dialog(register), register.getString(R.string.Cancel));
            waitForSaved(flow, "[[Latte 1, Espresso 1]]");
            // With only one stored order, get(0) is the order whose amount is checked.
            assertEquals("6.77", flow.backend.store().list("orders", 5001, o -> true).get(0).get("orderAmount").getAsBigDecimal().toPlainString());
        }
    }

    @Test
    public void batchMergeMovesTheSelectedLinesIntoTheOpenOrderPicked() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            // Saving leaves the espresso as an open order, which later becomes the merge target.
            click(register, R.id.order_save_button);
            waitForSaved(flow, "[[Espresso 1]]");
            // The split dialog lists the open order by this transactionCode.
            String code = backend.Store.str(flow.backend.store().list("orders", 5001, o -> true).get(0), "transactionCode");
            // After the save the register starts a fresh order, and the latte must go on that one.
            waitFor("the register cleared", () -> !orderItems(register).contains("Espresso"));
            tapMenu(register, "Latte");
            // The keypad keys 4, 5 and 0 followed by add put a custom-amount line on the order, so
            // the current order still has a line after the latte leaves.
            click(register, R.id.register_keypad_button);
            for (int key : new int[] {R.id.keypad_4_button, R.id.keypad_5_button, R.id.keypad_0_button}) click(register, key);
            click(register, R.id.keypad_add_button);
            String custom = register.getString(R.string.CustomAmount);
            waitFor("the custom amount on the order", () -> orderItems(register).contains(custom));
            View batch = batch(register, R.string.SplitAndMerge);
            tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Next));
            View split = dialog(register);
            try {
                // The open-orders list is polled; on timeout, every text in the dialog is
                // reported.
                waitFor("the open order " + code + " listed", () -> RegisterFlow.texts(split.findViewById(R.id.split_order_recycler_view)).contains(code));
            } catch (AssertionError e) {
                throw new AssertionError(RegisterFlow.texts(split), e);
            }
            // Picking the open order's row makes it the merge target instead of a new order.
            AppFlow.clickRow(split, R.id.split_order_recycler_view, code);
            waitFor("the merge target shown", () -> RegisterFlow.texts(dialog(register)).contains(code)
                    && dialog(register).findViewById(R.id.merge_order_info_layout) != null);
            // The confirm button reads Split even when the lines are being merged into an open
            // order.
            AppFlow.clickText(dialog(register), register.getString(R.string.Split));
            waitFor("the latte off the order", () -> !orderItems(register).contains("Latte") && orderItems(register).contains(custom));
            // The current order keeps only the custom line, and the saved espresso order gains the
            // latte. The literal lists the custom order first, which holds only while the
            // CustomAmount label sorts before "Espresso".
            waitForSaved(flow, "[[" + custom + " 1], [Espresso 1, Latte 1]]");
        }
    }

    /**
     * Two open orders are saved, one per drink, so the search has two orders to narrow down to
     * one.
     */
    @Test
    public void theMergeSearchListsOnlyTheMatchingOrderAndMergesIntoIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            click(register, R.id.order_save_button);
            waitForSaved(flow, "[[Espresso 1]]");
            waitFor("the register cleared", () -> !orderItems(register).contains("Espresso"));
            tapMenu(register, "Latte");
            click(register, R.id.order_save_button);
            waitForSaved(flow, "[[Espresso 1], [Latte 1]]");
            String espresso = null, latte = null;
            for (JsonObject order : flow.backend.store().list("orders", 5001, o -> true)) {
                // Each saved order is told apart by whether its JSON mentions Espresso; the other
                // one is the latte order.
                if (String.valueOf(order).contains("Espresso")) espresso = backend.Store.str(order, "transactionCode");
                else latte = backend.Store.str(order, "transactionCode");
            }
            // Copies the codes into effectively final names so that the wait lambdas can capture
            // them.
            String code = espresso, other = latte;
            waitFor("the register cleared", () -> !orderItems(register).contains("Latte"));
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.SplitAndMerge);
            tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Next));
            View split = dialog(register);
            View orders = split.findViewById(R.id.split_order_recycler_view);
            waitFor("both open orders listed", () -> RegisterFlow.texts(orders).contains(code) && RegisterFlow.texts(orders).contains(other));
            android.widget.EditText search = split.findViewById(R.id.search_src_text);
            // The query drops the code's first character and lower-cases the rest, so the search
            // must match inside the code and ignore case. For example, a code AB12 gives the query
            // b12.
            search.setText(code.substring(1).toLowerCase());
            // Sends the keyboard's search action to run the search, and idling lets the list
            // refresh.
            search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            AppFlow.idle();
            // The other order must vanish from the list while the searched one stays.
            waitFor("only " + code + " listed", () -> RegisterFlow.texts(orders).contains(code) && !RegisterFlow.texts(orders).contains(other));
            AppFlow.clickRow(split, R.id.split_order_recycler_view, code);
            waitFor("the merge target shown", () -> RegisterFlow.texts(dialog(register)).contains(code)
                    && dialog(register).findViewById(R.id.merge_order_info_layout) != null);
            AppFlow.clickText(dialog(register), register.getString(R.string.Split));
            waitFor("the latte off the order", () -> !orderItems(register).contains("Latte") && orderItems(register).contains("Espresso"));
            // Three orders result: the merge target holding Espresso and Latte, the current order
            // keeping its espresso, and the untouched latte order saved earlier.
            waitForSaved(flow, "[[Espresso 1, Latte 1], [Espresso 1], [Latte 1]]");
        }
    }

    @Test
    public void batchRepeatAddsACopyOfTheSelectedLines() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.RepeatItems);
            tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // split with limit -1 keeps trailing empty strings, so two Latte occurrences give
            // three pieces even when the text ends in Latte; "Latte…Espresso…Latte" splits into
            // three.
            waitFor("two latte lines", () -> orderItems(register).split("Latte", -1).length == 3);
            // The copy is appended after Espresso, so the saved lines run Latte, Espresso, Latte.
            waitForSaved(flow, "[[Latte 1, Espresso 1, Latte 1]]");
        }
    }

    @Test
    public void batchSetCourseSavesTheSelectedLineInTheCourseChosen() throws Exception {
        // PrintingFlow wraps an AppFlow in its ui field, and its storeSetting changes store
        // settings before the register opens.
        try (PrintingFlow printing = new PrintingFlow()) {
            AppFlow flow = printing.ui;
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            printing.storeSetting("enableCoursing", "true");
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.SetCourse);
            tapOrderItem(batch, "Espresso");
            // Two taps on the stepper's plus move the chosen course from 1 to 3, the number the
            // saved line is checked for.
            batch.findViewById(R.id.stepper_numeric_plus).performClick();
            batch.findViewById(R.id.stepper_numeric_plus).performClick();
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // The course is read from the line's metaData string as "cn":3; String.valueOf keeps a
            // null metaData from throwing, so it simply fails the match.
            waitFor("the espresso saved in course 3", () -> flow.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .anyMatch(l -> "Espresso".equals(backend.Store.str(l.getAsJsonObject(), "name"))
                            && String.valueOf(backend.Store.str(l.getAsJsonObject(), "metaData")).contains("\"cn\":3")));
        }
    }

    /** The store's kitchen printer, which takes every category. */
    private static void kitchenPrinter(PrintingFlow printing) {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. Every caller stores
        // this printer before the register is opened.
        printing.backend.store().put("printers", JsonParser.parseString("{printerName: Kitchen, modelName: 'TM-U220', ipAddress: '127.0.0.1',"
                + " macAddress: '00:00:00:00:00:01', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
    }

    @Test
    public void batchRepeatAndSendPrintsOnlyTheRepeatedLines() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            kitchenPrinter(printing);
            RegisterActivity register = register(printing.ui);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            View batch = batch(register, R.string.RepeatAndSend);
            tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // waitForPrinted returns the printed text once it holds the marker; "[cut]" ends a
            // ticket, so this waits for the first whole ticket.
            String paper = printing.waitForPrinted("[cut]");
            // Only the repeated latte must reach the kitchen, not the espresso that was already on
            // the order.
            assertTrue(paper, paper.contains("Latte") && !paper.contains("Espresso"));
            waitForSaved(printing.ui, "[[Latte 1, Espresso 1, Latte 1]]");
        }
    }

    /** Sorts the order's lines by the way named, from the header's sort-by list. */
    private static void sortBy(RegisterActivity register, String way) {
        click(register, R.id.order_restaurant_header_sort_by_layout);
        ListView sorts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_listview_listview);
        for (int i = 0; i < sorts.getAdapter().getCount(); i++) {
            // Items are matched with contains, and every matching item is clicked, so a word found
            // in two entries clicks both in list order.
            if (String.valueOf(sorts.getAdapter().getItem(i)).contains(way)) sorts.performItemClick(null, i, i);
        }
        AppFlow.idle();
    }

    /** Signs in with coursing on (hold and fire too when asked) and takes a latte in course 1 and an espresso in course 2. */
    private static RegisterActivity twoCourses(PrintingFlow printing, boolean holdAndFire) throws Exception {
        kitchenPrinter(printing);
        HomeFlow.feature(printing.ui, "RESTAURANT_PREMIUM");
        printing.storeSetting("enableCoursing", "true");
        if (holdAndFire) printing.storeSetting("allowHoldAndFire", "true");
        RegisterActivity register = register(printing.ui);
        // Sorting by course groups the lines under course headers, which openGroup taps later.
        sortBy(register, "Course");
        tapMenu(register, "Latte");
        // The add button pressed between the two products puts the next line into a new course,
        // course 2.
        click(register, R.id.order_add_button);
        tapMenu(register, "Espresso");
        String course2 = register.getString(R.string.CourseNumber, 2);
        // (?s) lets the dot cross newlines; the pattern needs Latte, then the course-2 header
        // followed by a newline, then Espresso below it.
        waitFor("the espresso in course 2", () -> orderItems(register).matches("(?s).*Latte.*" + course2 + "\\n.*Espresso.*"));
        return register;
    }

    /** Taps a course or seat header twice, which opens its actions. */
    private static void openGroup(RegisterActivity register, String header) {
        tapInOrder(register, header);
        tapInOrder(register, header);
    }

    /** The line editor is gone: it closes once its save, run on the IO thread, has ended. */
    private static boolean editorClosed(RegisterActivity register) {
        // The line editor is shown from the activity's own fragment manager, unlike the batch
        // dialogs inside the order fragment, so it is looked up there.
        return register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null;
    }

    /** Taps a view of the order screen's dialog and lets the screen settle. */
    private static void tapInDialog(RegisterActivity register, int id) {
        // The dialog is fetched afresh on each call, so the tap hits the view of whichever step is
        // showing.
        dialog(register).findViewById(id).performClick();
        AppFlow.idle();
    }

    /** Taps the view of the order's item list that shows the given text. */
    private static void tapInOrder(RegisterActivity register, String text) {
        View list = register.findViewById(R.id.order_items_recycler_view);
        RegisterFlow.texts(list);
        View view = AppFlow.find(list, text);
        // find returns null when no view shows the text; the failure message then lists the
        // order's texts.
        if (view == null) throw new AssertionError("the order shows no " + text + " but " + orderItems(register));
        view.performClick();
        AppFlow.idle();
    }

    @Test
    public void aCourseSentFromItsHeaderPrintsOnlyThatCourse() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, false);
            String course2 = register.getString(R.string.CourseNumber, 2);
            openGroup(register, course2);
            tapInDialog(register, R.id.edit_course_group_send_resend_button);
            String paper = printing.waitForPrinted("[cut]");
            assertTrue(paper, paper.contains("Espresso") && !paper.contains("Latte"));
        }
    }

    @Test
    public void aCourseSplitFromItsHeaderBecomesANewOrder() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, false);
            String course2 = register.getString(R.string.CourseNumber, 2);
            openGroup(register, course2);
            tapInDialog(register, R.id.edit_course_group_split_to_new_order_button);
            AppFlow.clickText(dialog(register), register.getString(R.string.SplitToNewOrder));
            waitFor("the espresso off the order", () -> !orderItems(register).contains("Espresso") && orderItems(register).contains("Latte"));
            waitForSaved(printing.ui, "[[Espresso 1], [Latte 1]]");
        }
    }

    @Test
    public void aHeldCourseGoesToTheKitchenWhenFired() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, true);
            // The printed tickets are checked against upper-cased Fire and Hold labels.
            String fire = register.getString(R.string.Fire).toUpperCase(), hold = register.getString(R.string.Hold).toUpperCase();
            // CourseNumberFormat gives the ticket's course label, unlike CourseNumber, which gives
            // the order list's header.
            String course1 = register.getString(R.string.CourseNumberFormat, "1"), course2 = register.getString(R.string.CourseNumberFormat, "2");
            click(register, R.id.order_send_button);
            // With hold and fire on, the first send fires course 1 and marks course 2 as held.
            String paper = printing.waitForPrinted(course2 + ": " + hold);
            assertTrue(paper, paper.contains(course1 + ": " + fire));
            AppFlow.callsEnded();
            // Tapping the Hold label in the order list is followed by a send, whose ticket fires
            // course 2.
            tapInOrder(register, register.getString(R.string.Hold));
            click(register, R.id.order_send_button);
            // the fire ticket names the course to fire; its lines went out on the hold ticket
            paper = printing.waitForPrinted(course2 + ": " + fire);
            // Everything from the first cut onward is the later output, so the lines of course 1
            // from the first send are left out.
            String ticket = paper.substring(paper.indexOf("[cut]"));
            assertTrue(paper, ticket.contains(course2 + ": " + fire) && !ticket.contains(course1));
        }
    }

    /** Signs in with seats sorted by, and takes a latte on seat 1 and an espresso on seat 2. */
    private static RegisterActivity twoSeats(PrintingFlow printing) throws Exception {
        kitchenPrinter(printing);
        HomeFlow.feature(printing.ui, "RESTAURANT_PREMIUM");
        RegisterActivity register = register(printing.ui);
        sortBy(register, "Position");
        // Each tap on the floating add-position button opens a new seat, so the latte lands on
        // seat 1 and the espresso on seat 2.
        click(register, R.id.order_float_add_position_button);
        tapMenu(register, "Latte");
        click(register, R.id.order_float_add_position_button);
        tapMenu(register, "Espresso");
        String seat2 = register.getString(R.string.PositionNumber, 2);
        waitFor("the espresso on seat 2", () -> orderItems(register).matches("(?s).*Latte.*" + seat2 + "\\n.*Espresso.*"));
        return register;
    }

    /** Waits for the saved lines of the store's orders, each "name quantity @seat", sorted. */
    private static void waitForSeats(AppFlow flow, String lines) {
        String[] saved = {""};
        try {
            // Each line renders as "name quantity @seat", for example "Latte 0.5 @2". Unlike
            // savedOrders, lines from all orders are pooled and deleted lines are kept. The sorted
            // list prints as "[Espresso 1 @2, Latte 0.5 @1, Latte 0.5 @2]".
            waitFor("the saved seats " + lines, () -> (saved[0] = String.valueOf(flow.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .map(l -> backend.Store.str(l.getAsJsonObject(), "name") + " " + l.getAsJsonObject().get("quantity").getAsBigDecimal().stripTrailingZeros()
                            .toPlainString() + " @" + backend.Store.lng(l.getAsJsonObject(), "positionNo"))
                    .sorted().collect(java.util.stream.Collectors.toList())))
                    .equals(lines));
        } catch (AssertionError e) {
            throw new AssertionError(saved[0], e);
        }
    }

    @Test
    public void aSeatRenumberedInItsHeaderIsSavedUnderTheNewNumber() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            String seat2 = register.getString(R.string.PositionNumber, 2);
            openGroup(register, seat2);
            ((android.widget.TextView) dialog(register).findViewById(R.id.edit_position_group_position_edit)).setText("4");
            AppFlow.clickText(dialog(register), register.getString(R.string.Save));
            String seat4 = register.getString(R.string.PositionNumber, 4);
            waitFor("the espresso on seat 4", () -> orderItems(register).matches("(?s).*Latte.*" + seat4 + "\\n.*Espresso.*")
                    && !orderItems(register).contains(seat2));
            click(register, R.id.order_save_button);
            // The espresso must now be stored with positionNo 4, while the latte stays on seat 1.
            waitForSeats(printing.ui, "[Espresso 1 @4, Latte 1 @1]");
        }
    }

    @Test
    public void aSeatSplitFromItsHeaderBecomesANewOrder() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            String seat2 = register.getString(R.string.PositionNumber, 2);
            openGroup(register, seat2);
            tapInDialog(register, R.id.edit_position_group_split_to_new_order_button);
            AppFlow.clickText(dialog(register), register.getString(R.string.SplitToNewOrder));
            waitFor("the espresso off the order", () -> !orderItems(register).contains("Espresso") && orderItems(register).contains("Latte"));
            waitForSaved(printing.ui, "[[Espresso 1], [Latte 1]]");
            // the new order is saved with its total
            waitFor("the espresso order's total", () -> printing.backend.store().list("orders", 5001, o -> String.valueOf(o).contains("Espresso")
                    && !String.valueOf(o).contains("Latte") && o.get("orderAmount").getAsDouble() >= 2.5).size() == 1);
        }
    }

    @Test
    public void aSeatSentFromItsHeaderPrintsOnlyThatSeat() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            String seat1 = register.getString(R.string.PositionNumber, 1);
            openGroup(register, seat1);
            tapInDialog(register, R.id.edit_position_group_send_resend_button);
            String paper = printing.waitForPrinted("[cut]");
            assertTrue(paper, paper.contains("Latte") && !paper.contains("Espresso"));
        }
    }

    @Test
    public void aLineSplitByTableGoesOneShareToEachSeat() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            tapOrderItem(register, "Latte");
            // The line editor lives in the activity's fragment manager, under the same
            // NavDialogFragment tag.
            View editor = register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            editor.findViewById(R.id.edit_order_item_split_item_layout).performClick();
            AppFlow.idle();
            // Splitting with the table gives one equal share per seat, so two seats turn the latte
            // into two halves.
            editor.findViewById(R.id.split_order_item_split_with_table_button).performClick();
            AppFlow.idle();
            AppFlow.clickText(editor, register.getString(R.string.Save));
            // the editor closes when its save ends; the register can be tapped once it is gone
            waitFor("two latte lines, the editor closed", () -> editorClosed(register) && orderItems(register).split("Latte", -1).length == 3);
            click(register, R.id.order_save_button);
            // Each half has quantity 0.5 and lands on its own seat, seat 1 and seat 2.
            waitForSeats(printing.ui, "[Espresso 1 @2, Latte 0.5 @1, Latte 0.5 @2]");
        }
    }

    @Test
    public void aCourseDeletedFromItsHeaderLeavesTheOrder() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, false);
            String course2 = register.getString(R.string.CourseNumber, 2);
            openGroup(register, course2);
            // The delete button opens a confirm step, whose delete_group_action_button removes the
            // course.
            tapInDialog(register, R.id.edit_course_group_delete_course_button);
            tapInDialog(register, R.id.delete_group_action_button);
            waitFor("the espresso off the order", () -> !orderItems(register).contains("Espresso") && orderItems(register).contains("Latte"));
            click(register, R.id.order_save_button);
            waitForSaved(printing.ui, "[[Latte 1]]");
        }
    }

    @Test
    public void aLineAlreadySentIsResentFromTheBatchMenu() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            kitchenPrinter(printing);
            RegisterActivity register = register(printing.ui);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            // The first send prints both lines, so the later resend must come out as a second
            // ticket.
            click(register, R.id.order_send_button);
            printing.waitForPrinted("[cut]");
            AppFlow.callsEnded();
            View batch = batch(register, R.string.SendOrResend);
            tapOrderItem(batch, "Latte");
            AppFlow.clickText(batch, register.getString(R.string.Done));
            // Two cut markers split the text into three pieces, which means a second ticket has
            // printed.
            waitFor("a second ticket", () -> printing.printed().split("\\[cut\\]", -1).length == 3);
            String paper = printing.waitForPrinted("[cut]");
            // From the first cut onward is the resend ticket, which must carry only the latte.
            String second = paper.substring(paper.indexOf("[cut]"));
            assertTrue(paper, second.contains("Latte") && !second.contains("Espresso"));
        }
    }

    @Test
    public void aSeatPaidFromItsHeaderOpensThePaymentForThatSeatOnly() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            String seat1 = register.getString(R.string.PositionNumber, 1);
            openGroup(register, seat1);
            tapInDialog(register, R.id.edit_position_group_pay_position_layout);
            // Paying a seat opens PaymentActivity, which flow.next returns.
            android.app.Activity payment = printing.ui.next(com.talnorio.androidclient.ui.payment.PaymentActivity.class);
            // the latte with its 8.25% tax
            waitFor("the seat's amount to pay", () -> RegisterFlow.texts(payment.getWindow().getDecorView()).contains("$4.06"));
        }
    }

    @Test
    public void aCourseChosenAsTheLineIsAddedIsSavedWithIt() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            HomeFlow.feature(printing.ui, "RESTAURANT_PREMIUM");
            // With promptPositionCourseWhenAdd on, tapping a product opens a chooser tagged
            // SelectCoursePositionDialogFragment in the order fragment before the line is added.
            printing.storeSetting("promptPositionCourseWhenAdd", "true");
            RegisterActivity register = register(printing.ui);
            sortBy(register, "Position");
            tapMenu(register, "Latte");
            Fragment order = register.getSupportFragmentManager().findFragmentById(R.id.register_order_fragment);
            View chooser = order.getChildFragmentManager().findFragmentByTag("SelectCoursePositionDialogFragment").getView();
            // the store offers one course; a second is added in the chooser
            AppFlow.clickRow(chooser, R.id.order_select_course_recycler, register.getString(R.string.AddCourse));
            AppFlow.clickRow(chooser, R.id.order_select_course_recycler, register.getString(R.string.Course) + " 2");
            AppFlow.clickText(chooser, register.getString(R.string.Done));
            waitFor("the latte on the order", () -> orderItems(register).contains("Latte"));
            click(register, R.id.order_save_button);
            // After the order save, the course is checked in metaData as "cn":2.
            waitFor("the latte saved in course 2", () -> printing.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .anyMatch(l -> "Latte".equals(backend.Store.str(l.getAsJsonObject(), "name"))
                            && String.valueOf(backend.Store.str(l.getAsJsonObject(), "metaData")).contains("\"cn\":2")));
        }
    }

    @Test
    public void aCourseRenumberedInItsHeaderIsSavedUnderTheNewNumber() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, false);
            String course2 = register.getString(R.string.CourseNumber, 2);
            openGroup(register, course2);
            ((android.widget.TextView) dialog(register).findViewById(R.id.edit_course_group_course_edit)).setText("4");
            AppFlow.clickText(dialog(register), register.getString(R.string.Save));
            String course4 = register.getString(R.string.CourseNumber, 4);
            waitFor("the espresso in course 4", () -> orderItems(register).matches("(?s).*" + course4 + "\\n.*Espresso.*"));
            click(register, R.id.order_save_button);
            waitFor("the espresso saved in course 4", () -> printing.backend.store().list("orders", 5001, o -> true).stream()
                    .flatMap(o -> java.util.stream.StreamSupport.stream(o.getAsJsonArray("orderDetails").spliterator(), false))
                    .anyMatch(l -> "Espresso".equals(backend.Store.str(l.getAsJsonObject(), "name"))
                            && String.valueOf(backend.Store.str(l.getAsJsonObject(), "metaData")).contains("\"cn\":4")));
        }
    }

    @Test
    public void aLineSplitACustomNumberOfWaysBecomesThatManyLines() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            View editor = register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
            editor.findViewById(R.id.edit_order_item_split_item_layout).performClick();
            AppFlow.idle();
            // Custom split shows a stepper for the number of shares, which must be visible before
            // it is changed.
            editor.findViewById(R.id.split_order_item_custom_split_button).performClick();
            View stepper = editor.findViewById(R.id.split_order_item_custom_split_stepper);
            assertTrue(stepper.isShown());
            // One minus step takes the stepper to three shares, as the three lines checked below
            // show.
            stepper.findViewById(R.id.stepper_numeric_minus).performClick();
            editor.findViewById(R.id.split_order_item_custom_split_accept_button).performClick();
            AppFlow.idle();
            AppFlow.clickText(editor, register.getString(R.string.Save));
            // split with limit -1 gives four pieces for three Latte occurrences.
            waitFor("three latte lines, the editor closed", () -> editorClosed(register) && orderItems(register).split("Latte", -1).length == 4);
            click(register, R.id.order_save_button);
            // Three shares of 1 become 0.33, 0.33 and 0.34; the last line takes the remainder, so
            // the sum stays 1.
            waitForSaved(flow, "[[Latte 0.33, Latte 0.33, Latte 0.34]]");
        }
    }

    @Test
    public void aSentCourseIsDeletedOnlyWithAReasonAndTheAdminPin() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoCourses(printing, false);
            // The courses are sent first, so deleting one afterwards asks for a void reason and
            // the admin PIN.
            click(register, R.id.order_send_button);
            printing.waitForPrinted("Espresso");
            AppFlow.callsEnded();
            String course2 = register.getString(R.string.CourseNumber, 2);
            openGroup(register, course2);
            tapInDialog(register, R.id.edit_course_group_delete_course_button);
            tapInDialog(register, R.id.delete_group_action_button);
            View pin = dialog(register);
            // A void reason row must be chosen and the PIN typed before Done deletes the sent
            // course.
            AppFlow.clickRow(pin, R.id.admin_pin_void_dialog_void_reasons_recycler_view, register.getString(R.string.EmployeeMistake));
            ((android.widget.TextView) pin.findViewById(R.id.admin_pin_pin_edit)).setText("123456");
            AppFlow.clickText(pin, register.getString(R.string.Done));
            waitFor("the espresso off the order", () -> !orderItems(register).contains("Espresso") && orderItems(register).contains("Latte"));
            click(register, R.id.order_save_button);
            waitForSaved(printing.ui, "[[Latte 1]]");
        }
    }

    @Test
    public void aSeatDeletedFromItsHeaderLeavesTheOrder() throws Exception {
        try (PrintingFlow printing = new PrintingFlow()) {
            RegisterActivity register = twoSeats(printing);
            String seat1 = register.getString(R.string.PositionNumber, 1);
            openGroup(register, seat1);
            // Deleting seat 1 takes the same two steps as deleting a course: the header's delete
            // button, then the confirm button.
            tapInDialog(register, R.id.edit_position_group_delete_position_button);
            tapInDialog(register, R.id.delete_group_action_button);
            waitFor("the latte off the order", () -> !orderItems(register).contains("Latte") && orderItems(register).contains("Espresso"));
            click(register, R.id.order_save_button);
            waitForSaved(printing.ui, "[[Espresso 1]]");
        }
    }
}
