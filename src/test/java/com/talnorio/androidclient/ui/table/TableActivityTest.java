/*
 * Drives the table screens of a restaurant with the premium feature against the test backend. Most
 * tests first write a one-room layout to the server's blob store, some also place an open order in
 * the backend store, then open Tables from Home and enter the Patio room. From there they tap,
 * pick or edit tables and rooms. Results are checked on screen, by laying out recycler views at a
 * fixed size and searching their views' text, and on the server, by listing orders from the store
 * or fetching the layout blob over HTTP. The helpers depend on order: patio and order before
 * tables, and room before page, listShows or tapTable.
 */
package com.talnorio.androidclient.ui.table;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;
import unnamed.RoomFragment;
import unnamed.RoomsFragment;
import unnamed.ServerEnvironment;
import unnamed.TableOrderDialogFragment;
import unnamed.TablesFragment;

/** Tables and rooms, opened from Home for a restaurant with the premium feature. */
@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

    /**
     * Opens Tables once in portrait and once in landscape, checking that the rooms list shows and
     * gets the default room.
     */
    @Test
    public void tablesOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"port", "land"}) {
                // The "+" prefix adds the orientation to the current qualifiers instead of
                // replacing them all.
                RuntimeEnvironment.setQualifiers("+" + orientation);
                // Each pass opens Tables again from the same Home activity; the finish below
                // closes it so the next pass starts a fresh one.
                TableActivity tables = tables(flow, home);
                Fragment rooms = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container);
                // The fragment's own text is the failure message, showing what the container held
                // instead.
                assertTrue(String.valueOf(rooms), rooms instanceof RoomsFragment && rooms.getView().isShown());
                // the first start saves the default room for the store
                waitFor("the default room", () -> shows(rooms.getView(), tables.getString(R.string.default_dining_room)));
                tables.finish();
            }
        }
    }

    @Test
    public void aTakenTableOpensItsOrderOnTheRegister() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            // Open order 9401 at P1 makes P1 seated while P2 stays available.
            order(flow, 9401, "P1");
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            room(tables);
            waitFor("the patio's tables", () -> listShows(tables, "P1") && listShows(tables, "P2"));
            // each table under its state: P1 seated with its order's guests, P2 available
            assertTrue(listShows(tables, tables.getString(R.string.table_state_seated)) && listShows(tables, tables.getString(R.string.table_state_available)));
            // Clicks in the page shown, the one that lists every table once room() selected it.
            clickRow(page(tables), R.id.tables_fragment_recycler, "P1");
            waitFor("the register", () -> flow.started(RegisterActivity.class));
            // The active order is the one placed in the store, found by its id.
            assertEquals(9401L, (long) talnorio.getInstance().getOrderManager().getActiveOrder().getId());
        }
    }

    @Test
    public void theTableListShowsARoomsTablesByState() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            order(flow, 9401, "P1");
            Activity home = HomeFlow.home(flow);
            // Without a "+" this replaces the qualifiers with landscape alone, before Tables is
            // created.
            RuntimeEnvironment.setQualifiers("land");
            TableActivity tables = tables(flow, home);
            room(tables);
            // Opens the table list dialog, which is found by its class's simple name as the tag.
            tables.findViewById(R.id.fragment_room_status_list_button).performClick();
            AppFlow.idle();
            DialogFragment list = (DialogFragment) tables.getSupportFragmentManager().findFragmentByTag(unnamed.TableListDialogFragment.class.getSimpleName());
            // the tabs All, Available and Seated
            String[][] pages = {{"P1", null}, {"P2", "P1"}, {"P1", "P2"}};
            for (int page = 0; page < pages.length; page++) {
                // An effectively final copy of the loop index for the lambdas below.
                int index = page;
                ((com.google.android.material.tabs.TabLayout) list.getView().findViewById(R.id.table_list_tabs)).getTabAt(page).select();
                AppFlow.idle();
                // The page for a tab is the child fragment whose ARGS_POS argument equals the
                // tab's index; get() fails if there is none.
                View shown = list.getChildFragmentManager().getFragments().stream()
                        .filter(f -> f.getArguments().getInt("ARGS_POS") == index).findFirst().get().getView();
                waitFor("the tables of page " + page, () -> rowsShow(shown, R.id.table_list_pager_recycler, pages[index][0]));
                // The absence check runs once, after the wait for the expected text, and is not
                // polled.
                if (pages[page][1] != null) assertTrue(!rowsShow(shown, R.id.table_list_pager_recycler, pages[page][1]));
            }
        }
    }

    @Test
    public void anOrderStartsAtAFreeTable() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            room(tables);
            View dialog = tapTable(tables, "P2");
            // the table's seats are the guests to start with: one more joins
            dialog.findViewById(R.id.stepper_numeric_plus).performClick();
            ((TextView) dialog.findViewById(R.id.table_order_notes_edit)).setText("Window seat");
            dialog.findViewById(R.id.table_order_start_button).performClick();
            // Orders are listed under the same 5001 as the layout's blob path, kept only when they
            // sit at table P2.
            waitFor("the order on the server", () -> !flow.backend.store().list("orders", 5001, o -> "P2".equals(Store.str(o, "tableNo"))).isEmpty());
            JsonObject order = flow.backend.store().list("orders", 5001, o -> "P2".equals(Store.str(o, "tableNo"))).get(0);
            // P2 has 2 seats in the patio layout, plus the one tap on the stepper: 3 guests.
            assertEquals(3, Store.lng(order, "numGuests"));
            assertEquals("Window seat", Store.str(order, "note"));
            waitFor("the register", () -> flow.started(RegisterActivity.class));
        }
    }

    @Test
    public void aTablePickedInsteadOfTheTappedOneStaysPickedWhenTheDeviceTurns() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            room(tables);
            View dialog = tapTable(tables, "P2");
            pickTable(tables, dialog, "P1");
            // The dialog is looked up again in the activity that AppFlow.turn() returns, since the
            // old dialog's views belong to the activity that was replaced.
            View turned = dialog((TableActivity) AppFlow.turn(), TableOrderDialogFragment.class);
            turned.findViewById(R.id.table_order_start_button).performClick();
            // Any order counts, since the store held none before this test.
            waitFor("the order on the server", () -> !flow.backend.store().list("orders", 5001, o -> true).isEmpty());
            assertEquals("P1", Store.str(flow.backend.store().list("orders", 5001, o -> true).get(0), "tableNo"));
        }
    }

    @Test
    public void theTablePickerGivesTheOrderItsTable() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            room(tables);
            waitFor("the patio's tables", () -> listShows(tables, "P2"));
            // Opens the order dialog with no table chosen.
            tables.findViewById(R.id.fragment_room_status_start_order_button).performClick();
            AppFlow.idle();
            View dialog = dialog(tables, TableOrderDialogFragment.class);
            // no table yet: the app asks for one
            dialog.findViewById(R.id.table_order_start_button).performClick();
            AppFlow.idle();
            // The dialog's text is the failure message, so a wrong dialog shows what it said.
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(tables.getString(R.string.table_click_error_start_order_wo_table)));
            // Closes the error before choosing a table in the same order dialog.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            pickTable(tables, dialog, "P2");
            dialog.findViewById(R.id.table_order_start_button).performClick();
            waitFor("the order on the server", () -> !flow.backend.store().list("orders", 5001, o -> "P2".equals(Store.str(o, "tableNo"))).isEmpty());
        }
    }

    @Test
    public void roomsAreAddedAndKeptOnTheServer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            View rooms = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
            waitFor("the patio", () -> shows(rooms, "Patio"));
            // The edit button replaces the container's fragment, so the editor's view is fetched
            // anew below.
            rooms.findViewById(R.id.table_rooms_fragment_edit_button).performClick();
            AppFlow.idle();
            View edit = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
            waitFor("the rooms to edit", () -> shows(edit, "Patio"));
            // The Add Room row is a row of the editor's own list.
            clickRow(edit, R.id.table_rooms_fragment_recycler, tables.getString(R.string.AddRoom));
            View name = dialog(tables, unnamed.NewRoomDialogFragment.class);
            ((TextView) name.findViewById(R.id.room_new_name_edittext)).setText("Bar");
            name.findViewById(R.id.room_new_save_button).performClick();
            AppFlow.idle();
            // Saving the editor writes the layout to the server.
            edit.findViewById(R.id.table_rooms_fragment_edit_save).performClick();
            // Both names must be in the blob, so adding a room keeps the Patio room.
            waitFor("the rooms on the server", () -> layout(flow).contains("Bar") && layout(flow).contains("Patio"));
            // After saving, the container goes back to the rooms list, whose new view is then
            // searched.
            waitFor("the rooms screen", () -> tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container) instanceof RoomsFragment);
            View shown = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
            waitFor("the new room", () -> shows(shown, "Bar"));
        }
    }

    @Test
    public void tablesAreLaidOutAndKeptOnTheServer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            patio(flow);
            TableActivity tables = tables(flow, HomeFlow.home(flow));
            room(tables);
            // The room screen's edit button opens the layout editor of the room.
            tables.findViewById(R.id.table_rooms_fragment_edit_button).performClick();
            AppFlow.idle();
            waitFor("the room's layout", () -> tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container) instanceof unnamed.EditTablesFragment);
            View edit = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
            waitFor("the tables to edit", () -> rowsShow(edit, R.id.fragment_edit_room_recycler, "P1"));
            clickRow(edit, R.id.fragment_edit_room_recycler, tables.getString(R.string.AddTable));
            // The Add Table row opens RoomEditDialog to name the table and set its seats.
            View table = dialog(tables, unnamed.RoomEditDialog.class);
            ((com.google.android.material.textfield.TextInputLayout) table.findViewById(R.id.fragment_edit_table_name_layout)).getEditText().setText("P3");
            // Six taps give the 6 seats asserted below, so a new table's stepper starts at 0.
            for (int seats = 0; seats < 6; seats++) table.findViewById(R.id.stepper_numeric_plus).performClick();
            table.findViewById(R.id.fragment_edit_table_save).performClick();
            AppFlow.idle();
            // The new table must be in the editor's list before the layout is saved.
            waitFor("the new table in the list", () -> rowsShow(edit, R.id.fragment_edit_room_recycler, "P3"));
            edit.findViewById(R.id.fragment_edit_room_save).performClick();
            waitFor("the layout on the server", () -> layout(flow).contains("P3"));
            // The first room in the blob's data array is Patio, the only room the layout was
            // written with.
            JsonObject patio = JsonParser.parseString(layout(flow)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
            JsonObject p3 = null;
            // p3 stays null if no table in the room is named P3.
            for (com.google.gson.JsonElement t : patio.getAsJsonArray("roomObjs")) if ("P3".equals(Store.str(t.getAsJsonObject(), "name"))) p3 = t.getAsJsonObject();
            assertEquals(6, Store.lng(p3, "numSeats"));
            assertEquals("Patio", Store.str(p3, "roomName"));
            // Three tables: P1 and P2 from the patio layout, and the new P3.
            assertEquals(3, patio.getAsJsonArray("roomObjs").size());
        }
    }

    /**
     * Searches the list for the text after laying it out at a fixed 1280 by 2400, so its rows
     * exist as child views; only rows that fit those bounds are searched.
     */
    private static boolean rowsShow(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        return shows(list, text);
    }

    /** The view of the dialog of the given class shown on the screen. */
    /** Taps the table in the room's list; returns its order dialog once the dialog shows the table. */
    private static View tapTable(TableActivity tables, String name) {
        // Waits for the row in the page shown before clicking it.
        waitFor("the room's tables", () -> listShows(tables, name));
        clickRow(page(tables), R.id.tables_fragment_recycler, name);
        View dialog = dialog(tables, TableOrderDialogFragment.class);
        // Returns only once some view of the dialog shows the table's name.
        waitFor("the tapped table", () -> shows(dialog, name));
        return dialog;
    }

    /** Picks the table in the order dialog's table chooser and waits for the dialog to show it. */
    private static void pickTable(TableActivity tables, View dialog, String name) {
        // The table name button opens ListChooserFragment to choose another table.
        dialog.findViewById(R.id.table_order_table_name_button).performClick();
        // The chooser is tagged with its class's full name, unlike the table list's simple name.
        waitFor("the table chooser", () -> tables.getSupportFragmentManager().findFragmentByTag(unnamed.ListChooserFragment.class.getName()) != null);
        View chooser = tables.getSupportFragmentManager().findFragmentByTag(unnamed.ListChooserFragment.class.getName()).getView();
        clickRow(chooser, R.id.chooser_list_fragment_recycler, name);
        // The dialog's table name must change to the table picked.
        waitFor("the picked table", () -> shows(dialog, name));
    }

    /**
     * Returns the decor view of the first attached fragment of the given dialog type, so
     * findViewById reaches the dialog's content; get() fails if no such fragment is attached.
     */
    private static View dialog(TableActivity tables, Class<?> type) {
        DialogFragment dialog = (DialogFragment) tables.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get();
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The store's table layout as the server keeps it. */
    private static String layout(AppFlow flow) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(ServerEnvironment.getCustomServerUrl(flow.app)
                    + "/blob/5001/table_layout/config_default.json").openConnection();
            // A status other than 200 gives "", so the waits' contains checks keep polling. The
            // Scanner's \A delimiter reads the whole body as one token.
            return get.getResponseCode() == 200 ? new java.util.Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next() : "";
        } catch (java.io.IOException e) {
            // Rethrown as an AssertionError, so a failed request fails the test and the method
            // declares no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Tables, opened from Home's card, once the rooms have loaded. */
    private static TableActivity tables(AppFlow flow, Activity home) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Tables));
        // The TableActivity started by clicking the Tables row on Home.
        TableActivity tables = flow.next(TableActivity.class);
        // Waits for the network calls to end, then idles the main looper so their results are
        // shown before the activity is returned.
        AppFlow.callsEnded();
        AppFlow.idle();
        return tables;
    }

    /** The first room, opened from the rooms list, on its page of all tables. */
    private static void room(TableActivity tables) {
        // The container first holds the rooms list, in which Patio must appear before it is
        // clicked.
        View rooms = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
        waitFor("the patio", () -> shows(rooms, "Patio"));
        clickRow(rooms, R.id.table_rooms_fragment_recycler, "Patio");
        // Clicking the room replaces the container's fragment with RoomFragment, whose new view is
        // then used.
        waitFor("the room", () -> tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container) instanceof RoomFragment);
        View room = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container).getView();
        // The "all" choice selects the page of every table, so tables of both states can be found.
        room.findViewById(R.id.table_radio_all).performClick();
        AppFlow.idle();
    }

    /** The tables page shown. */
    private static View page(TableActivity tables) {
        Fragment room = tables.getSupportFragmentManager().findFragmentById(R.id.activity_table_container);
        // Of the room's child pages, the one resumed and marked visible is the page shown. Returns
        // null when there is none yet, which listShows treats as not showing the text.
        return room.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof TablesFragment && f.isResumed() && f.getUserVisibleHint())
                .findFirst().map(Fragment::getView).orElse(null);
    }

    private static boolean listShows(TableActivity tables, String text) {
        View page = page(tables);
        // Either the page or its list may be missing while the room loads; that counts as not
        // shown, so waitFor keeps polling.
        RecyclerView list = page == null ? null : page.findViewById(R.id.tables_fragment_recycler);
        if (list == null) return false;
        // Laid out at a fixed 1280 by 2400 so the rows exist as child views before they are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        return shows(list, text);
    }

    /** The patio's layout of two tables, as another terminal of the store saved it on the server. */
    private static void patio(AppFlow flow) throws Exception {
        // Turns on the premium feature before the layout is written.
        HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
        // The text is written in Gson's lenient JSON, with unquoted keys and values. P1 has 4
        // seats and P2 has 2.
        String layout = "{data: [{id: 1, name: Patio, roomObjs: ["
                + "{id: 11, name: P1, roomName: Patio, x: 100, y: 100, shape: 0, numSeats: 4, size: 1, type: 1},"
                + "{id: 12, name: P2, roomName: Patio, x: 300, y: 100, shape: 0, numSeats: 2, size: 1, type: 1}]}]}";
        HttpURLConnection put = (HttpURLConnection) new URL(ServerEnvironment.getCustomServerUrl(flow.app)
                + "/blob/5001/table_layout/config_default.json").openConnection();
        // A PUT with a request body stores the layout at the same blob path the layout helper
        // reads.
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // Parsing and writing the text back out sends strict JSON to the server.
            out.write(JsonParser.parseString(layout).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test at once if the server did not accept the layout.
        assertEquals(200, put.getResponseCode());
    }

    /** An open order of the owner's at the table. */
    private static void order(AppFlow flow, long id, String table) {
        // The order's creation and change times are set five minutes in the past.
        String now = Store.date(System.currentTimeMillis() - 5 * 60_000, null);
        // Lenient JSON again; 'Dine In' is quoted because of its space. For id 9401 the code
        // becomes T9401 and the one line item's id is 94010.
        JsonObject order = JsonParser.parseString("{orderCategory: REGULAR, orderStatus: OPEN, orderType: 'Dine In', orderTypeId: 8001,"
                + " numGuests: 3, orderAmount: 2.71, orderSubTotal: 2.5, taxAmount: 0.21, note: '', createdBy: 7001, ownedBy: 7001,"
                + " transactionCode: T" + id + ", customerFirstName: '', customerLastName: '',"
                + " orderDetails: [{id: " + (id * 10) + ", productId: 4001, name: Espresso, productName: Espresso, price: 2.5, quantity: 1, categoryId: 3001}]}")
                .getAsJsonObject();
        // The id, table and times are added after parsing, since they come from the arguments and
        // the clock.
        order.addProperty("id", id);
        order.addProperty("tableNo", table);
        order.addProperty("orderCreationTime", now);
        order.addProperty("orderModificationTime", now);
        // Stored under 5001, the same as the order lists and the layout path.
        flow.backend.store().put("orders", order, 5001);
    }

    /**
     * A depth-first search of the view tree, true when any TextView below the view, the view
     * itself included, contains the text as a substring. Subclasses of TextView such as buttons
     * count too, and visibility is not checked.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
