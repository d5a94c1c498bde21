/*
 * Exercises the menu editor, reached from Home through Back office > Menu, against the in-process
 * backend: products, categories, gift cards, tags, discounts, add-on and variation groups, then
 * what the register shows or charges for them. Each editor shows as the dialog of a
 * NavDialogFragment; dialog() finds it, the steps type, key digits, choose from pop-ups or tap
 * texts on it, and waitFor polls the store until the saved record is there. Between one editor and
 * the next, a test waits with closed() for the dialog to go and with AppFlow.callsEnded for the
 * app's calls. Lists are laid out at a fixed size so their rows can be read as text.
 */
package com.talnorio.androidclient.ui.menu.edit;

import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import com.talnorio.androidclient.ui.keyboard.AmountEditText;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import unnamed.ModifierDialogFragment;
import unnamed.NavDialogFragment;

/** Back office > Menu, as the owner reaches it from Home. */
@RunWith(RobolectricTestRunner.class)
public class EditMenuActivityTest {

    /**
     * Signs in through HomeFlow.home and then opens the menu editor from that Home.
     */
    static EditMenuActivity open(AppFlow flow) throws Exception {
        return open(flow, HomeFlow.home(flow));
    }

    static EditMenuActivity open(AppFlow flow, Activity home) {
        HomeFlow.backOffice(flow, home, R.string.Menu);
        // flow.next returns the EditMenuActivity that the Back office step started.
        return flow.next(EditMenuActivity.class);
    }

    /** The editor dialog shown on top of the menu. */
    public static View dialog(FragmentActivity activity) {
        // Idles first so an editor that a tap has just asked for is already showing when the
        // fragments are searched.
        AppFlow.idle();
        DialogFragment dialog = shown(activity.getSupportFragmentManager());
        // With no editor showing, shown returns null and this line throws, so callers call dialog
        // only while an editor is up.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static DialogFragment shown(FragmentManager fragments) {
        // Depth-first through the fragment tree: a fragment itself is checked before its children,
        // and the first NavDialogFragment whose dialog is showing wins.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof NavDialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) return (DialogFragment) fragment;
            // Fragment.getChildFragmentManager throws on a fragment not attached to its host, so
            // only added fragments are searched below.
            DialogFragment child = fragment.isAdded() ? shown(fragment.getChildFragmentManager()) : null;
            if (child != null) return child;
        }
        // Null means no editor is showing anywhere in the tree, the state closed() waits for.
        return null;
    }

    /** Taps the menu tile that shows the name. */
    public static void openItem(EditMenuActivity menu, String name) {
        // The tap goes to the tile's menu_item_layout, not to the row view itself.
        row(menu.findViewById(R.id.main_menu_fragment_items_recyclerview), name).findViewById(R.id.menu_item_layout).performClick();
        AppFlow.idle();
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // rows lays the list out so its row views exist; the first child whose texts contain the
        // text, as a substring, is returned.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // An AssertionError rather than null, so a missing row fails the test at the lookup.
        throw new AssertionError("no row shows " + text);
    }

    /** Waits until the editor has closed, as it does once its item is saved. */
    static void closed(EditMenuActivity menu) {
        // an editor closes after its short animation
        waitFor("the editor to close", () -> {
            // Each poll moves the main looper's clock 100 ms ahead, letting the editor's closing
            // animation run, before checking that no editor shows.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shown(menu.getSupportFragmentManager()) == null;
        });
    }

    /**
     * Sets the text directly, with no key events, as a plain TextView or EditText field takes it.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Enters the digits on an amount field's keypad. */
    static void key(View root, int id, String digits) {
        // Appends one digit at a time as the keypad does; "425" builds 4.25, the price asserted in
        // the product test.
        AmountEditText field = root.findViewById(id);
        for (char digit : digits.toCharArray()) field.appendDigit(String.valueOf(digit));
    }

    /** Taps an entry of the pop-up list shown last. */
    static void choose(String text) {
        // Reads the pop-up window that the Robolectric application shadow saw shown last, so it
        // must follow straight after the tap that opened that pop-up.
        clickRow(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.selector_popup_recycler_view, text);
    }

    static List<JsonObject> stored(AppFlow flow, String table, String name) {
        // All records of the table for 5001 whose name equals the given one; a record without a
        // name field never matches, and several matches come back in the store's order.
        return flow.backend.store().list(table, 5001, o -> name.equals(o.has("name") ? o.get("name").getAsString() : null));
    }

    /** A stored record as JSON text; the backend edits its records in place while it answers a call, under its lock. */
    public static String storedText(AppFlow flow, String table, long id) {
        // The whole read and the JSON text are made while holding the backend's lock, so the text
        // is one consistent state of the record rather than one changing in mid-call.
        synchronized (flow.backend) {
            return flow.backend.store().get(table, id, 5001).toString();
        }
    }

    @Test
    public void createsAProductThatTheRegisterSells() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The feature is granted before open signs in.
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_add);
            choose(menu.getString(R.string.EP_NewProduct));
            View editor = dialog(menu);
            // Saving with no name is refused with the requiredName alert; its positive button
            // closes the alert while the editor stays open, so the same editor view is filled in
            // next.
            clickText(editor, menu.getString(R.string.Save));
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(menu.getString(R.string.requiredName)));
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);

            type(editor, R.id.edit_product_name, "Mocha");
            key(editor, R.id.edit_product_price, "425");
            key(editor, R.id.edit_product_cost, "110");
            clickText(editor, menu.getString(R.string.Save));
            // Waits for the server to hold the product, then for the app's calls to end, before
            // the record is read.
            waitFor("the product on the server", () -> !stored(flow, "products", "Mocha").isEmpty());
            AppFlow.callsEnded();
            JsonObject mocha = stored(flow, "products", "Mocha").get(0);
            // 4, 2, 5 typed on the price keypad give 4.25.
            assertEquals(4.25, mocha.get("price").getAsDouble(), 0.001);
            // No category was chosen in the editor, and the product is saved under category 3001.
            assertEquals(3001, mocha.get("categoryId").getAsLong());
            // The register's menu registry is looked up by the id the server gave, so the product
            // must reach the app's menu, not only the server.
            waitFor("the product in the register's menu", () -> talnorio.getInstance().getMenuRegistry().findProductById(mocha.get("id").getAsLong()) != null);
        }
    }

    @Test
    public void aNewProductJoinsTheItemsOfACategoryNotYetShown() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Category 3003 Drinks and its product Lemonade are stored before the sign-in, so both
            // are on the server when the app starts.
            flow.backend.store().put("categories", com.google.gson.JsonParser.parseString("{id: 3003, name: Drinks, categoryType: Drinks, positionNumber: 3, displayStatus: 0}").getAsJsonObject(), 5001);
            flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{name: Lemonade, categoryId: 3003, productCategoryId: 3003,"
                    + " productType: REGULAR, price: 3.2, cost: 0.8, positionNumber: 1, displayStatus: 0}").getAsJsonObject(), 5001);
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            // Two products show at first, and as the switch to Drinks below shows, Lemonade is not
            // one of them.
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_add);
            choose(menu.getString(R.string.EP_NewProduct));
            type(dialog(menu), R.id.edit_product_name, "Cold Brew");
            key(dialog(menu), R.id.edit_product_price, "460");
            key(dialog(menu), R.id.edit_product_cost, "120");
            // The category field opens a selector pop-up, and choose taps Drinks in it.
            dialog(menu).findViewById(R.id.edit_product_category).performClick();
            choose("Drinks");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the product on the server", () -> !stored(flow, "products", "Cold Brew").isEmpty());
            // The editor must close before the category changer on the menu can be used.
            closed(menu);
            AppFlow.callsEnded();

            // The changer shows a ListView of category names; the tap goes to the position of
            // Drinks in its ArrayAdapter.
            AppFlow.click(menu, R.id.edit_product_category_changer);
            android.widget.ListView categories = menu.findViewById(R.id.edit_product_category_list);
            shadowOf(categories).performItemClick(((android.widget.ArrayAdapter<String>) categories.getAdapter()).getPosition("Drinks"));
            AppFlow.idle();
            // After the switch, the category's items must hold both the new product and the one
            // stored before.
            waitFor("Drinks in the editor", () -> rows(items).contains("Cold Brew"));
            assertTrue(rows(items), rows(items).contains("Lemonade"));

            RegisterActivity register = RegisterFlow.register(flow, home);
            // The register's categories tab shows the categories, and tapMenu then opens Drinks.
            AppFlow.click(register, R.id.fragment_menu_tab_categories_view);
            RegisterFlow.tapMenu(register, "Drinks");
            // The tiles' texts as one string, searched for both product names.
            String tiles = RegisterFlow.texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview));
            assertTrue(tiles, tiles.contains("Lemonade") && tiles.contains("Cold Brew"));
        }
    }

    /** Turns to a tab of the menu editor and taps its add button. */
    static void add(EditMenuActivity menu, int tab) {
        ((com.google.android.material.tabs.TabLayout) menu.findViewById(R.id.editMenuTabLayout)).getTabAt(tab).select();
        // Idles so the chosen tab's page is shown before the toolbar's add button is tapped. Tab
        // numbers as these tests use them: 0 products and gift cards, 1 categories, 2 tags, 3
        // discounts, 4 add-on groups.
        AppFlow.idle();
        AppFlow.click(menu, R.id.edit_activity_toolbar_action_add);
    }

    /** Saves the editor shown; where a field is missing the app's message shows and the editor stays. */
    static void save(EditMenuActivity menu, String message) {
        // The app's alert must contain the expected message; its positive button dismisses it and
        // leaves the editor open for more input.
        clickText(dialog(menu), menu.getString(R.string.Save));
        assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(message));
        AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void createsACategoryAndAGiftCard() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            EditMenuActivity menu = open(flow);
            // Tab 1 holds the categories, so the add button gives a new category editor.
            add(menu, 1);
            type(dialog(menu), R.id.edit_category_edit_text_name, "Tea");
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The name typed is stored as categoryType, which the wait reads to find the new
            // category.
            waitFor("the category on the server", () -> !flow.backend.store().list("categories", 5001, c -> "Tea".equals(c.get("categoryType").getAsString())).isEmpty());
            closed(menu);
            AppFlow.callsEnded();
            // The new category must also reach the register's menu registry, matched on its
            // categoryType.
            waitFor("the category in the register's menu", () -> talnorio.getInstance().getMenuRegistry().getMenu().getCategories().stream().anyMatch(c -> "Tea".equals(c.getCategoryType())));

            add(menu, 0);
            choose(menu.getString(R.string.EP_NewGiftCard));
            // 2, 5, 0, 0 typed on the value keypad give 25.00, the price asserted once the card is
            // saved.
            key(dialog(menu), R.id.edit_gift_value, "2500");
            // The first save is refused for want of a name; the name is then typed into the same
            // editor.
            save(menu, menu.getString(R.string.ED_AlertEnterName));
            type(dialog(menu), R.id.edit_gift_name, "Gift 25");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the gift card on the server", () -> !stored(flow, "giftcards", "Gift 25").isEmpty());
            assertEquals(25, stored(flow, "giftcards", "Gift 25").get(0).get("price").getAsDouble(), 0.001);
        }
    }

    @Test
    public void aRenamedCategoryKeepsItsStaffOnlyVisibility() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The category's displayStatus is set to 2 on the server before sign-in, so the app
            // loads it that way.
            flow.backend.store().get("categories", 3002, 5001).addProperty("displayStatus", 2);
            EditMenuActivity menu = open(flow);
            ((com.google.android.material.tabs.TabLayout) menu.findViewById(R.id.editMenuTabLayout)).getTabAt(1).select();
            AppFlow.idle();
            // Bakery is the row of category 3002, the record that the rename is awaited on.
            clickRow(menu, R.id.edit_categories_recycler_view, "Bakery");
            type(dialog(menu), R.id.edit_category_edit_text_name, "Bread");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the renamed category on the server", () -> "Bread".equals(flow.backend.store().get("categories", 3002, 5001).get("categoryType").getAsString()));
            // The rename must leave displayStatus as it was stored.
            assertEquals(2, flow.backend.store().get("categories", 3002, 5001).get("displayStatus").getAsInt());
        }
    }

    @Test
    public void createsATagADiscountAndAModifierGroup() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            EditMenuActivity menu = open(flow);
            // Tab 2 holds the tags.
            add(menu, 2);
            type(dialog(menu), R.id.edit_tag_edit_text_name, "Seasonal");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the tag on the server", () -> !stored(flow, "tags", "Seasonal").isEmpty());
            closed(menu);
            AppFlow.callsEnded();

            add(menu, 3);
            // Each selector opened from the discount editor lists its choices; tapping one marks
            // it and Back returns to the editor.
            dialog(menu).findViewById(R.id.edit_discount_categories).performClick();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Coffee");
            clickText(dialog(menu), menu.getString(R.string.Back));
            dialog(menu).findViewById(R.id.edit_discount_apply_to_channel).performClick();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(R.string.Online));
            clickText(dialog(menu), menu.getString(R.string.Back));
            // Categories and channel are set but no name, so the save is refused with the
            // enter-name alert.
            save(menu, menu.getString(R.string.ED_AlertEnterName));
            type(dialog(menu), R.id.edit_discount_name, "Happy hour");
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The store held no discounts before, so exactly one means this save made it.
            waitFor("the discount on the server", () -> flow.backend.store().list("discounts", 5001, d -> true).size() == 1);
            closed(menu);
            // in store and online
            assertEquals(3, flow.backend.store().list("discounts", 5001, d -> true).get(0).get("applyOnChannel").getAsInt());
            AppFlow.callsEnded();

            // Tab 4 holds the add-on groups; the new-add-on entry comes from the add button's
            // pop-up.
            add(menu, 4);
            choose(menu.getString(R.string.NewAddOn));
            type(dialog(menu), R.id.edit_modifier_edit_text_name, "Milk");
            // A named group with no options is refused with the no-options message.
            save(menu, menu.getString(R.string.ErrorModifierNoOptionsMessage));
            // The options page starts with an empty row, the one named Oat milk below.
            RecyclerView options = options(menu);
            ((TextView) options.getChildAt(0).findViewById(R.id.edit_modifier_option_name)).setText("Oat milk");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // Exactly one group named Milk, so the refused save stored nothing.
            waitFor("the modifier group on the server", () -> flow.backend.store().list("modifiers", 5001, m -> "Milk".equals(m.get("modifierName").getAsString())).size() == 1);
        }
    }

    /** Starts an automatic discount of the percent on Coffee, named, in the discount editor. */
    private static void automatic(EditMenuActivity menu, String name, String percent) {
        // Tab 3 opens a new discount; it applies to Coffee, its percent goes into the value
        // wrapper's percent keypad, the automatic switch is turned on and the name is typed.
        add(menu, 3);
        dialog(menu).findViewById(R.id.edit_discount_categories).performClick();
        clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Coffee");
        clickText(dialog(menu), menu.getString(R.string.Back));
        // The percent field sits inside the value wrapper, so the keypad is found within that
        // wrapper.
        key(dialog(menu).findViewById(R.id.edit_discount_value_edit_text_wrapper), R.id.edit_wrapper_percent, percent);
        dialog(menu).findViewById(R.id.edit_discount_auto).findViewById(R.id.switch_data_view_switch).performClick();
        type(dialog(menu), R.id.edit_discount_name, name);
    }

    /** Turns the time wheels of the row's pop-up to the hour (0-23) and half past, then Done. */
    private static void pickTime(View editor, int row, int hour) {
        // The row opens a pop-up of three wheels; the hour wheel holds 1 to 12 at positions 0 to
        // 11, so hour 13 gives position 0, and hours 0 and 12 give position 11.
        editor.findViewById(row).performClick();
        AppFlow.idle();
        // The wheels are read from the last pop-up shown, the one the row's tap opened.
        View wheels = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelPicker) wheels.findViewById(R.id.wheel_hour)).setSelectedItemPosition(hour % 12 == 0 ? 11 : hour % 12 - 1);
        ((WheelPicker) wheels.findViewById(R.id.wheel_minute)).setSelectedItemPosition(30);
        ((WheelPicker) wheels.findViewById(R.id.wheel_hourFormat)).setSelectedItemPosition(hour / 12);
        // The third wheel got hour / 12, so 0 for hours 0 to 11 and 1 for 12 to 23; minute
        // position 30 gives half past, and Done takes the three.
        wheels.findViewById(R.id.popup_date_wheel_done_button).performClick();
        AppFlow.idle();
    }

    @Test
    public void anAutomaticDiscountIsHonouredAtTheRegisterOnlyOnItsDaysAndHours() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            // Read once, the time decides both today's weekday and the hours of the second
            // discount.
            Calendar now = Calendar.getInstance();
            // The first discount is named Not today and holds a percent from 1, 0, 0, 0.
            automatic(menu, "Not today", "1000");
            dialog(menu).findViewById(R.id.edit_discount_days).performClick();
            AppFlow.idle();
            int[] days = {R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday};
            // Calendar's DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the array
            // from Sunday; the tap takes today off the discount's days.
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(days[now.get(Calendar.DAY_OF_WEEK) - 1]));
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The days start all ticked, so one tap leaves six, every day but today.
            waitFor("the discount of six days on the server", () -> flow.backend.store().list("discounts", 5001, d -> true).size() == 1);
            closed(menu);
            AppFlow.callsEnded();

            // from half past the hour before to half past the hour after, on every day
            automatic(menu, "This hour", "2000");
            // The hours page follows the same pattern as the days: open from the editor, set, then
            // Back.
            dialog(menu).findViewById(R.id.edit_discount_hours).performClick();
            AppFlow.idle();
            View hours = dialog(menu);
            // The all-hours switch is tapped before start and end can be set to a window.
            hours.findViewById(R.id.edit_discount_hours_all_switch).findViewById(R.id.switch_data_view_switch).performClick();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // Adding 23 mod 24 gives the hour before with wrap: hour 9 gives 8, hour 0 gives 23.
            pickTime(hours, R.id.edit_discount_hours_start, (hour + 23) % 24);
            // The hour after, with wrap: hour 23 gives 0.
            pickTime(hours, R.id.edit_discount_hours_end, (hour + 1) % 24);
            clickText(hours, menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The stored start is expected as two digits, colon, 30: at hour 9 that is 08:30.
            String start = String.format(java.util.Locale.US, "%02d:30", (hour + 23) % 24);
            waitFor("the discount of these hours on the server", () -> flow.backend.store().list("discounts", 5001, d -> true).size() == 2);
            closed(menu);
            AppFlow.callsEnded();
            // Finds the second discount by its name in the record's JSON and reads its redemption
            // schedule.
            JsonObject schedule = flow.backend.store().list("discounts", 5001, d -> d.toString().contains("\"This hour\"")).get(0).getAsJsonObject("redemptionSchedule");
            // Only the start of startHour is compared, since the stored value may go on after the
            // minutes.
            assertTrue(schedule.toString(), schedule.get("startHour").getAsString().startsWith(start));

            RegisterActivity register = RegisterFlow.register(flow, home);
            // Tapping Espresso puts one on the order; Espresso is in Coffee, the category both
            // discounts apply to.
            RegisterFlow.tapMenu(register, "Espresso");
            // The order button shows the order's footer amounts.
            AppFlow.click(register, R.id.order_fragment_portrait_order_button);
            // the order's amounts: its discounts and total (an automatic one shows once it takes something off)
            View amounts = register.findViewById(R.id.order_footer_amount_recycler_view);
            // Only the discount of this hour must apply; Not today excludes today, so it takes
            // nothing off and does not show.
            waitFor("the discount of this hour on the order", () -> RegisterFlow.texts(amounts).contains("This hour"));
            assertFalse(RegisterFlow.texts(amounts), RegisterFlow.texts(amounts).contains("Not today"));
        }
    }

    @Test
    public void anAutomaticDiscountWithEveryDayUntickedIsRefused() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            EditMenuActivity menu = open(flow);
            automatic(menu, "No days", "1000");
            dialog(menu).findViewById(R.id.edit_discount_days).performClick();
            AppFlow.idle();
            // Each tap unticks a day, so after all seven none is ticked.
            for (int day : new int[] {R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday}) {
                clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(day));
            }
            clickText(dialog(menu), menu.getString(R.string.Back));
            // Saving with no day refused with the choose-days alert.
            save(menu, menu.getString(R.string.ED_AlertChooseDays));
            // The refusal stores nothing.
            assertTrue(flow.backend.store().list("discounts", 5001, d -> true).isEmpty());
        }
    }

    @Test
    public void deletesAProductWhoseCategoryWasChangedInTheEditor() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            // The product's editor is opened from its tile.
            openItem(menu, "Espresso");
            // The category is changed in the editor, then the product is deleted before any save.
            dialog(menu).findViewById(R.id.edit_product_category).performClick();
            AppFlow.idle();
            choose("Bakery");
            dialog(menu).findViewById(R.id.edit_product_button_delete).performClick();
            AppFlow.idle();
            // The positive button confirms the delete alert.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            // Waits until the server holds no product named Espresso.
            waitFor("the product deleted on the server", () -> stored(flow, "products", "Espresso").isEmpty());
            closed(menu);
            AppFlow.callsEnded();
            // The editor's list drops the product too.
            assertFalse(rows(items), rows(items).contains("Espresso"));

            // sorted again, the category's items are taken from the menu: the product stays gone, there and at the register
            sortByName(menu);
            // The sort is seen as applied once the reorder button is hidden; each poll moves the
            // main looper 100 ms ahead.
            waitFor("the menu sorted by name, without its reorder button", () -> {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return menu.findViewById(R.id.edit_activity_toolbar_action_edit).getVisibility() == View.GONE;
            });
            assertFalse(rows(items), rows(items).contains("Espresso"));
            RegisterActivity register = RegisterFlow.register(flow, home);
            String tiles = RegisterFlow.texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview));
            // At the register the category shows Latte and not Espresso.
            assertTrue(tiles, tiles.contains("Latte") && !tiles.contains("Espresso"));
        }
    }

    /** Sorts the menu by name from the toolbar's sort options. */
    static void sortByName(EditMenuActivity menu) {
        AppFlow.click(menu, R.id.edit_activity_toolbar_action_sort);
        // The sort options are in the last pop-up shown, opened by the sort button.
        View options = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.edit_menu_sort_option_alpha).performClick();
        // Save applies the alphabetical option.
        clickText(options, menu.getString(R.string.Save));
    }

    /** Opens the group's options from its dialog and returns their list, laid out. */
    static RecyclerView options(EditMenuActivity menu) {
        // The options layout opens the options page on the same editor.
        dialog(menu).findViewById(R.id.edit_modifier_edit_options_layout).performClick();
        AppFlow.idle();
        RecyclerView options = dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view);
        // Laid out once so the caller can reach the rows by position with getChildAt.
        rows(options);
        return options;
    }

    /** The texts the rows of a list show, in order, one row a line. */
    static String rows(RecyclerView list) {
        // Measured and laid out at a fixed size so its row views exist; only the rows that layout
        // made are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        StringBuilder text = new StringBuilder();
        // Each row's texts end with a newline, so startsWith tests the first row.
        for (int i = 0; i < list.getChildCount(); i++) text.append(texts(list.getChildAt(i))).append('\n');
        return text.toString();
    }

    private static String texts(View view) {
        // Each TextView, EditText included, gives its text and a space, so a group name and its
        // count in two views read as "Milk 1".
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        // Other groups give the texts of their children in order; a view that is neither gives
        // nothing.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void refreshesFromTheServerAndSortsByName() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            JsonObject americano = new JsonObject();
            americano.addProperty("name", "Americano");
            americano.addProperty("categoryId", 3001);
            americano.addProperty("productCategoryId", 3001);
            americano.addProperty("productType", "REGULAR");
            americano.addProperty("price", 3.0);
            americano.addProperty("positionNumber", 3);
            americano.addProperty("displayStatus", 0);
            // Americano goes onto the server after the menu has loaded, at position 3, so only a
            // refresh brings it to the editor.
            flow.backend.store().put("products", americano, 5001);

            // The refresh is done through the toolbar, and three products then show.
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_refresh);
            waitFor("the product added on the server", () -> items.getAdapter().getItemCount() == 3);
            // The list keeps position order at first, so Espresso is first.
            assertTrue(rows(items), rows(items).startsWith("Espresso"));

            sortByName(menu);
            // Sorted by name, Americano comes first.
            waitFor("the products by name", () -> rows(items).startsWith("Americano"));
        }
    }

    @Test
    public void filtersTheMenuToItsHiddenProducts() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A product with displayStatus 1 is stored; it is left out of the two products shown
            // at first.
            flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{name: 'Secret blend', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 4.0, positionNumber: 3, displayStatus: 1}").getAsJsonObject(), 5001);
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the active products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            assertFalse(rows(items), rows(items).contains("Secret blend"));
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_sort);
            View options = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The show-hidden option filters the list to hidden products, and only Secret blend is
            // left.
            options.findViewById(R.id.edit_menu_sort_option_show_hidden).performClick();
            clickText(options, menu.getString(R.string.Save));
            waitFor("the hidden product alone", () -> items.getAdapter().getItemCount() == 1 && rows(items).contains("Secret blend"));
        }
    }

    @Test
    public void setsAProductsUnitsAndTare() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            openItem(menu, "Espresso");
            // The Advanced row of the product's sub-options leads to its units and tare.
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Advanced));
            // The units dropdown opens a pop-up, where Display_POUND is chosen.
            dialog(menu).findViewById(R.id.edit_product_advanced_dropdown_units).performClick();
            choose(menu.getString(R.string.Display_POUND));
            // Only a tare above zero is checked on the server, not its exact value.
            key(dialog(menu), R.id.edit_product_advanced_tare, "25");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // Product 4001 is Espresso; the wait needs productUnits present, POUND as unit type
            // and a tare above zero.
            waitFor("the units on the server", () -> {
                JsonObject units = flow.backend.store().get("products", 4001, 5001).getAsJsonObject("productUnits");
                return units != null && "POUND".equals(units.get("unitType").getAsString()) && units.get("tareWeight").getAsDouble() > 0;
            });
        }
    }

    @Test
    public void attachesAnAddOnGroupToAProduct() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject milk = new JsonObject();
            milk.addProperty("modifierName", "Milk");
            milk.addProperty("modifierType", "ADDON");
            milk.addProperty("minSelection", 0);
            milk.addProperty("maxSelection", 1);
            JsonObject oat = new JsonObject();
            oat.addProperty("label", "Oat milk");
            com.google.gson.JsonArray options = new com.google.gson.JsonArray();
            options.add(oat);
            milk.add("modifierOptions", options);
            // The store gives the group an id on put, which the check below looks for in the
            // product.
            long milkId = flow.backend.store().put("modifiers", milk, 5001).get("id").getAsLong();
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            openItem(menu, "Espresso");
            // The Modifiers row lists the groups; the Milk row's button attaches it.
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Modifiers));
            row(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view), "Milk").findViewById(R.id.edit_product_modifiers_data_view_button).performClick();
            AppFlow.idle();
            // The header's first image is its back button, which goes back to the product's page
            // before Save.
            firstImage(dialog(menu).findViewById(R.id.base_hr_fragment_header)).performClick();
            AppFlow.idle();
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The group counts as attached once any product's JSON holds "modifierId": with the
            // group's id.
            waitFor("the add-on group on the product", () -> !flow.backend.store().list("products", 5001, p -> p.toString().contains("\"modifierId\":" + milkId)).isEmpty());
        }
    }

    @Test
    public void setsTheDefaultOptionOfAProductsAddOnGroup() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // ADVANCED_PRODUCTS is granted before sign-in; the add-on's option is product 4010,
            // stored with displayStatus 1.
            HomeFlow.feature(flow, "ADVANCED_PRODUCTS");
            flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{id: 4010, name: 'Oat milk', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 0.5, displayStatus: 1}").getAsJsonObject(), 5001);
            flow.backend.store().put("modifiers", com.google.gson.JsonParser.parseString("{id: 4500, modifierName: Milk, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 1, modifierOptions: [{id: 4501, label: 'Oat milk', productId: 4010, modifierId: 4500, isActive: true,"
                    + " product: {id: 4010, name: 'Oat milk', productType: REGULAR, price: 0.5}}]}").getAsJsonObject(), 5001);
            // Group 4500 is attached to product 4002 under the modiferAssociations key, which the
            // app reads when it loads Latte.
            flow.backend.store().get("products", 4002, 5001).add("modiferAssociations",
                    com.google.gson.JsonParser.parseString("[{id: 4600, modifierId: 4500, productId: 4002}]"));
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            // At least two, as the count may include more than Espresso and Latte.
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() >= 2);
            openItem(menu, "Latte");
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Modifiers));
            // Set default options opens a ModifierDialogFragment, found through the fragment tree.
            clickText(dialog(menu), menu.getString(R.string.SetDefaultOptions));
            View defaults = view(menu.getSupportFragmentManager(), ModifierDialogFragment.class);
            clickRow(defaults, R.id.item_select_modifiers_recyclerview, "Oat milk");
            clickText(defaults, menu.getString(R.string.Save));
            // the group's row counts its default option
            assertTrue(rows(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view)), rows(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view)).contains("Milk 1"));
            firstImage(dialog(menu).findViewById(R.id.base_hr_fragment_header)).performClick();
            AppFlow.idle();
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The default counts as saved once any product's JSON holds "modifierOptionId":4501,
            // the Oat milk option.
            waitFor("the default option on the server", () -> !flow.backend.store().list("products", 5001, p -> p.toString().contains("\"modifierOptionId\":4501")).isEmpty());
        }
    }

    @Test
    public void anAddOnGroupsNewOptionAndPriceReachTheRegister() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{id: 4010, name: 'Oat milk', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 0.5, displayStatus: 1}").getAsJsonObject(), 5001);
            // The group is stored with prices shown for options and no tare, and it is attached to
            // Latte as in the test before.
            flow.backend.store().put("modifiers", com.google.gson.JsonParser.parseString("{id: 4500, modifierName: Milk, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 2, hasPriceAttr: true, hasTareWeight: false, modifierOptions: [{id: 4501, label: 'Oat milk', productId: 4010, modifierId: 4500, isActive: true,"
                    + " product: {id: 4010, name: 'Oat milk', productType: REGULAR, price: 0.5}}]}").getAsJsonObject(), 5001);
            flow.backend.store().get("products", 4002, 5001).add("modiferAssociations",
                    com.google.gson.JsonParser.parseString("[{id: 4600, modifierId: 4500, productId: 4002}]"));
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            ((com.google.android.material.tabs.TabLayout) menu.findViewById(R.id.editMenuTabLayout)).getTabAt(4).select();
            AppFlow.idle();
            // Tab 4 holds the groups; Milk's row opens its editor.
            clickRow(menu, R.id.edit_modifiers_recycler_view, "Milk");
            RecyclerView options = options(menu);
            // The first option's price keypad is cleared by deleting digits until it reads zero,
            // then 7, 5 give 0.75.
            AmountEditText price = options.getChildAt(0).findViewById(R.id.edit_modifier_option_price);
            while (price.getAmount().signum() > 0) price.deleteLastDigit();
            // The second row is the empty one after the only option; the name typed there makes a
            // new option.
            key(options.getChildAt(0), R.id.edit_modifier_option_price, "75");
            ((TextView) options.getChildAt(1).findViewById(R.id.edit_modifier_option_name)).setText("Soy milk");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // storedText reads under the backend's lock, so the check sees a whole record.
            waitFor("the new option on the server", () -> storedText(flow, "modifiers", 4500).contains("\"Soy milk\""));
            closed(menu);
            AppFlow.callsEnded();

            RegisterActivity register = RegisterFlow.register(flow, home);
            RegisterFlow.tapMenu(register, "Latte");
            // The register's add-on picker is a child fragment of its menu fragment, tagged
            // ModifierDialogFragment.
            Fragment tiles = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            View picker = tiles.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView();
            String offered = RegisterFlow.texts(picker);
            // The picker must offer the new option and the changed price as $0.75.
            assertTrue(offered, offered.contains("Soy milk") && offered.contains("$0.75"));
        }
    }

    @Test
    public void aNewAddOnGroupsOptionPricesAreChargedAtTheRegister() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            add(menu, 4);
            choose(menu.getString(R.string.NewAddOn));
            type(dialog(menu), R.id.edit_modifier_edit_text_name, "Sauces");
            // The price switch lets each option take a price.
            dialog(menu).findViewById(R.id.edit_modifier_price_switch).performClick();
            dialog(menu).findViewById(R.id.edit_modifier_edit_options_layout).performClick();
            AppFlow.idle();
            RecyclerView options = dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view);
            // Each pair is a name and the digits for its price: 30 gives 0.30 and 45 gives 0.45.
            String[][] sauces = {{"Mustard", "30"}, {"Horseradish", "45"}};
            for (int i = 0; i < sauces.length; i++) {
                // The list is laid out again before each row, so row i is among the children that
                // getChildAt reads.
                rows(options);
                ((TextView) options.getChildAt(i).findViewById(R.id.edit_modifier_option_name)).setText(sauces[i][0]);
                key(options.getChildAt(i), R.id.edit_modifier_option_price, sauces[i][1]);
            }
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the group on the server", () -> flow.backend.store().list("modifiers", 5001, m -> "Sauces".equals(m.get("modifierName").getAsString())).size() == 1);
            closed(menu);
            AppFlow.callsEnded();
            // Each option is saved as a product; Horseradish carries 0.45.
            assertEquals(0.45, stored(flow, "products", "Horseradish").get(0).get("price").getAsDouble(), 0.001);
            // opened again, an option typed in the empty row is added to the saved group
            clickRow(menu, R.id.edit_modifiers_recycler_view, "Sauces");
            // The two saved options come first, so the empty row is at position 2.
            options = options(menu);
            ((TextView) options.getChildAt(2).findViewById(R.id.edit_modifier_option_name)).setText("Ketchup");
            key(options.getChildAt(2), R.id.edit_modifier_option_price, "20");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the ketchup on the server", () -> flow.backend.store().list("modifiers", 5001, m -> m.toString().contains("\"Ketchup\"")).size() == 1);
            closed(menu);
            AppFlow.callsEnded();

            ((com.google.android.material.tabs.TabLayout) menu.findViewById(R.id.editMenuTabLayout)).getTabAt(0).select();
            AppFlow.idle();
            // Back on tab 0 the group is attached to Espresso, as in the Milk test.
            openItem(menu, "Espresso");
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Modifiers));
            row(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view), "Sauces").findViewById(R.id.edit_product_modifiers_data_view_button).performClick();
            AppFlow.idle();
            firstImage(dialog(menu).findViewById(R.id.base_hr_fragment_header)).performClick();
            AppFlow.idle();
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The group counts as attached once product 4001's record holds the association key.
            waitFor("the group on Espresso", () -> storedText(flow, "products", 4001).contains("modiferAssociations"));
            closed(menu);
            AppFlow.callsEnded();

            RegisterActivity register = RegisterFlow.register(flow, home);
            RegisterFlow.tapMenu(register, "Espresso");
            // The register shows its picker at once for Espresso, now that Sauces is attached.
            View picker = view(register.getSupportFragmentManager(), ModifierDialogFragment.class);
            AppFlow.clickRow(picker, R.id.item_select_modifiers_recyclerview, "Mustard");
            AppFlow.clickRow(picker, R.id.item_select_modifiers_recyclerview, "Ketchup");
            clickText(picker, register.getString(R.string.Save));
            waitFor("the sauces on the order", () -> orderItems(register).contains("Mustard"));
            // Each option shows as its own line with its price, so Mustard and Ketchup charge 0.30
            // and 0.20.
            assertTrue(orderItems(register), orderItems(register).contains("Mustard\n$0.30\n") && orderItems(register).contains("Ketchup\n$0.20\n"));
            // the picker closes itself 200 ms after the Save, before the register can be left
            waitFor("the picker to close", () -> view(register.getSupportFragmentManager(), ModifierDialogFragment.class) == null);
        }
    }

    @Test
    public void aNewAddOnGroupWeighedWithTareTakesItsOptions() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "ADVANCED_PRODUCTS");
            EditMenuActivity menu = open(flow);
            add(menu, 4);
            choose(menu.getString(R.string.NewAddOn));
            type(dialog(menu), R.id.edit_modifier_edit_text_name, "Toppings");
            // The tare switch marks the group as weighed; the wait checks hasTareWeight on the
            // stored record.
            dialog(menu).findViewById(R.id.edit_modifier_tare_switch).performClick();
            RecyclerView options = options(menu);
            ((TextView) options.getChildAt(0).findViewById(R.id.edit_modifier_option_name)).setText("Nuts");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the weighed group on the server", () -> flow.backend.store().list("modifiers", 5001, m -> m.toString().contains("\"Nuts\"")
                    && m.get("hasTareWeight").getAsBoolean()).size() == 1);
        }
    }

    @Test
    public void scrollingAnAddOnGroupsOptionsKeepsEachOptionsPrice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            StringBuilder syrups = new StringBuilder();
            // Forty option products, 4101 to 4140, each priced at its number: i = 1 gives product
            // 4101 at 1.
            for (int i = 1; i <= 40; i++) {
                flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{id: " + (4100 + i) + ", name: 'Syrup " + i + "', categoryId: 3001,"
                        + " productCategoryId: 3001, productType: REGULAR, price: " + i + ", displayStatus: 1}").getAsJsonObject(), 5001);
                // Options 4501 to 4540 link to those products; only the first lacks a leading
                // comma, so the list reads as one JSON array.
                syrups.append(i == 1 ? "" : ",").append("{id: ").append(4500 + i).append(", label: 'Syrup ").append(i).append("', productId: ").append(4100 + i)
                        .append(", modifierId: 4500, isActive: true, product: {id: ").append(4100 + i).append(", name: 'Syrup ").append(i).append("', productType: REGULAR, price: ").append(i).append("}}");
            }
            // The forty options are stored as one group 4500 of prices with no tare.
            flow.backend.store().put("modifiers", com.google.gson.JsonParser.parseString("{id: 4500, modifierName: Syrups, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 2, hasPriceAttr: true, hasTareWeight: false, modifierOptions: [" + syrups + "]}").getAsJsonObject(), 5001);
            EditMenuActivity menu = open(flow);
            ((com.google.android.material.tabs.TabLayout) menu.findViewById(R.id.editMenuTabLayout)).getTabAt(4).select();
            AppFlow.idle();
            clickRow(menu, R.id.edit_modifiers_recycler_view, "Syrups");
            RecyclerView options = options(menu);
            // Scrolls past the end so that row views used for earlier options show the last rows.
            options.scrollBy(0, 100000);
            AppFlow.idle();
            // the empty row at the end shows no price of an option shown before in its place
            View blank = options.getChildAt(options.getChildCount() - 1);
            // The last row is the empty one for a new option; its name must be empty and its price
            // zero.
            assertEquals("", ((TextView) blank.findViewById(R.id.edit_modifier_option_name)).getText().toString());
            assertEquals(0, ((AmountEditText) blank.findViewById(R.id.edit_modifier_option_price)).getAmount().signum());
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // modifierOptionId appears in the stored group once the app's save has reached the
            // server.
            waitFor("the group saved", () -> storedText(flow, "modifiers", 4500).contains("modifierOptionId"));
            closed(menu);
            // Every price must still be its number, so scrolling left no option with a price from
            // another row.
            for (int i = 1; i <= 40; i++) assertEquals("Syrup " + i, i, flow.backend.store().get("products", 4100 + i, 5001).get("price").getAsDouble(), 0.001);
        }
    }

    /** The view of the fragment of the class shown, at any depth. */
    public static View view(FragmentManager fragments, Class<? extends Fragment> type) {
        for (Fragment fragment : fragments.getFragments()) {
            // The first fragment of the type whose view exists wins, found depth-first from the
            // given manager.
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
            // Only added fragments are searched below, as getChildFragmentManager throws on one
            // not attached.
            View child = fragment.isAdded() ? view(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void givesAProductTheVariantsOfAVariationGroup() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            JsonObject size = new JsonObject();
            size.addProperty("modifierName", "Size");
            size.addProperty("modifierType", "VARIATION");
            com.google.gson.JsonArray options = new com.google.gson.JsonArray();
            // newId gives ids that the store does not use elsewhere; each option takes the same id
            // as id and modifierOptionId.
            long sizeId = flow.backend.store().newId();
            size.addProperty("id", sizeId);
            for (String label : new String[] {"Small", "Large"}) {
                JsonObject option = new JsonObject();
                long id = flow.backend.store().newId();
                option.addProperty("id", id);
                option.addProperty("modifierOptionId", id);
                option.addProperty("modifierId", sizeId);
                option.addProperty("label", label);
                options.add(option);
            }
            size.add("modifierOptions", options);
            flow.backend.store().put("modifiers", size, 5001);
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            openItem(menu, "Espresso");
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Variations));
            // Tapping Size opens the selector of its options; both are ticked, then Back.
            row(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view), "Size").performClick();
            AppFlow.idle();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Small");
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Large");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The product counts as given the variants once 4001 has two productVariants.
            waitFor("the variants on the server", () -> {
                com.google.gson.JsonArray variants = flow.backend.store().get("products", 4001, 5001).getAsJsonArray("productVariants");
                return variants != null && variants.size() == 2;
            });
        }
    }

    @Test
    public void makesABundleOfAnotherProductInAnotherCategory() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            EditMenuActivity menu = open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_add);
            choose(menu.getString(R.string.EP_NewProduct));
            type(dialog(menu), R.id.edit_product_name, "Breakfast");
            key(dialog(menu), R.id.edit_product_price, "500");
            key(dialog(menu), R.id.edit_product_cost, "150");
            dialog(menu).findViewById(R.id.edit_product_category).performClick();
            choose("Bakery");
            dialog(menu).findViewById(R.id.edit_product_type).performClick();
            choose(menu.getString(R.string.Bundle));
            // Display_BUNDLE opens the bundle's search; "esp" finds Espresso to add.
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Display_BUNDLE));
            type(dialog(menu), R.id.edit_bundle_search_text, "esp");
            clickRow(dialog(menu), R.id.edit_bundle_search_recycler_view, "Espresso");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the bundle on the server", () -> !stored(flow, "products", "Breakfast").isEmpty());
            JsonObject breakfast = stored(flow, "products", "Breakfast").get(0);
            assertEquals("BUNDLE", breakfast.get("productType").getAsString());
            // Bakery is category 3002.
            assertEquals(3002, breakfast.get("categoryId").getAsLong());
            // Espresso's id, 4001, appears in the bundle's JSON.
            assertTrue(breakfast.get("bundles").toString(), breakfast.get("bundles").toString().contains("4001"));
        }
    }

    /** From a product's page, opens its variants' price page with each variant's own cost and barcode, first choosing Size's options Small and Large where asked. */
    static RecyclerView variantsPage(EditMenuActivity menu, boolean choose) {
        priceAndQuantityPage(menu, choose);
        // The switch shows each variant's cost and barcode in the list returned.
        dialog(menu).findViewById(R.id.edit_price_quantity_switch).performClick();
        AppFlow.idle();
        return dialog(menu).findViewById(R.id.edit_price_quantity_recycler);
    }

    /** From a product's page, opens its variants' price and quantity page, first choosing Size's options Small and Large where asked. */
    static void priceAndQuantityPage(EditMenuActivity menu, boolean choose) {
        clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Variations));
        // The variants are chosen only when the product has none yet; the second time through,
        // false skips this.
        if (choose) {
            row(dialog(menu).findViewById(R.id.base_hr_fragment_recycler_view), "Size").performClick();
            AppFlow.idle();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Small");
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Large");
            clickText(dialog(menu), menu.getString(R.string.Back));
        }
        // The last row opens the variants' price and quantity page.
        clickRow(dialog(menu), R.id.base_hr_fragment_recycler_view, menu.getString(R.string.EditPriceAndQuantity));
    }

    /** Gives the merchant the variation group Size (Small 4701, Large 4702), then signs in to Home. */
    private static Activity sizes(AppFlow flow) throws Exception {
        // Group 4700 needs exactly one option chosen, Small 4701 or Large 4702.
        flow.backend.store().put("modifiers", com.google.gson.JsonParser.parseString("{id: 4700, modifierName: Size, modifierType: VARIATION, minSelection: 1,"
                + " maxSelection: 1, modifierOptions: [{id: 4701, modifierOptionId: 4701, label: Small, modifierId: 4700},"
                + " {id: 4702, modifierOptionId: 4702, label: Large, modifierId: 4700}]}").getAsJsonObject(), 5001);
        return HomeFlow.home(flow);
    }

    /** Opens the menu editor and the product of the name once the products show. */
    private static EditMenuActivity openProduct(AppFlow flow, Activity home, String name) {
        EditMenuActivity menu = open(flow, home);
        RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
        // Waits for the name among the rows, not for a count, so it also suits a product stored by
        // the test.
        waitFor("the products", () -> items.getAdapter() != null && rows(items).contains(name));
        openItem(menu, name);
        return menu;
    }

    /** A copy of the variant of the option of the product on the server, read between the backend's calls; null until it is there. */
    private static JsonObject variant(AppFlow flow, long product, long option) {
        // Read under the backend's lock, as in storedText.
        synchronized (flow.backend) {
            com.google.gson.JsonArray variants = flow.backend.store().get("products", product, 5001).getAsJsonArray("productVariants");
            for (int i = 0; variants != null && i < variants.size(); i++) {
                JsonObject variant = variants.get(i).getAsJsonObject();
                // Matches on the first modifier option of each variant; the deep copy is a
                // snapshot that later changes on the server leave as it is.
                if (variant.getAsJsonArray("modifierOptions").get(0).getAsJsonObject().get("modifierOptionId").getAsLong() == option) return variant.deepCopy();
            }
            return null;
        }
    }

    /** Enters the cost on the row of the variant of the label, in place of the one it shows. */
    private static void cost(RecyclerView variants, String label, String digits) {
        View row = row(variants, label);
        AmountEditText cost = row.findViewById(R.id.edit_price_quantity_data_cost);
        // The cost field shows only after variantsPage's switch, so this checks that the switch
        // was used.
        assertTrue(cost.isShown());
        while (cost.getAmount().signum() > 0) cost.deleteLastDigit();
        // Cleared to zero and keyed again, so "180" gives 1.80.
        key(row, R.id.edit_price_quantity_data_cost, digits);
    }

    @Test
    public void aVariantKeepsItsOwnCostAndBarcodeThatTheRegisterScans() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            Activity home = sizes(flow);
            EditMenuActivity menu = openProduct(flow, home, "Espresso");
            RecyclerView variants = variantsPage(menu, true);
            // 1, 8, 0 give the large's cost of 1.80.
            cost(variants, "Large", "180");
            type(row(variants, "Large"), R.id.edit_price_quantity_data_barcode, "0400123456789");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The large variant must be there with its cost and its barcode, stored as partNo.
            waitFor("the large espresso's cost and barcode on the server", () -> variant(flow, 4001, 4702) != null
                    && variant(flow, 4001, 4702).get("cost").getAsDouble() == 1.8
                    && "0400123456789".equals(variant(flow, 4001, 4702).get("partNo").getAsString()));
            AppFlow.callsEnded();
            // The small variant was left alone and holds 0.6 and an empty partNo.
            JsonObject small = variant(flow, 4001, 4701);
            assertEquals(small.toString(), 0.6, small.get("cost").getAsDouble(), 0.001);
            assertEquals(small.toString(), "", small.get("partNo").getAsString());
            // saved, the variants' page has gone back to the product's; a tap beside the dialog closes it
            shown(menu.getSupportFragmentManager()).getDialog().cancel();
            // With the dialog cancelled, the editor is closed as after a save.
            closed(menu);

            // the menu as the server has it, opened again
            Object saved = talnorio.getInstance().getMenuRegistry().findProductById(4001L);
            // The refresh replaces the registry's Espresso with a new object, and the wait ends
            // once the lookup returns a different one.
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_refresh);
            waitFor("Espresso from the server", () -> talnorio.getInstance().getMenuRegistry().findProductById(4001L) != saved);
            AppFlow.callsEnded();
            // The editor is finished and opened again, so the variants' page shows what the server
            // holds.
            menu.finish();
            menu = openProduct(flow, home, "Espresso");
            // The variants are already chosen, so they are not chosen again.
            View large = row(variantsPage(menu, false), "Large");
            // The cost shows as $1.80 and the barcode as typed.
            assertEquals("$1.80", ((TextView) large.findViewById(R.id.edit_price_quantity_data_cost)).getText().toString());
            assertEquals("0400123456789", ((TextView) large.findViewById(R.id.edit_price_quantity_data_barcode)).getText().toString());

            RegisterActivity register = RegisterFlow.register(flow, home);
            AppFlow.click(register, R.id.register_activity_scan_button);
            // The scanner fragment is among the register's fragments once the scan button is
            // tapped.
            View scanner = register.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof unnamed.ScannerFragment).findFirst().orElseThrow(AssertionError::new).requireView();
            waitFor("the scanned large espresso on the order", () -> {
                try {
                    // Each poll feeds the barcode to the scanner until a Large shows on the order.
                    com.talnorio.androidclient.ui.register.BarcodeTest.decoded(scanner, "0400123456789");
                } catch (ReflectiveOperationException e) {
                    // The reflective call's checked exception becomes an AssertionError so the
                    // lambda can throw it.
                    throw new AssertionError(e);
                }
                return orderItems(register).contains("Large");
            });
        }
    }

    @Test
    public void aVariantWithNoCostOfItsOwnNorOfItsProductIsRefused() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            long tea = flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{name: Tea, categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 3.0, cost: 0, positionNumber: 3, displayStatus: 0}").getAsJsonObject(), 5001).get("id").getAsLong();
            EditMenuActivity menu = openProduct(flow, sizes(flow), "Tea");
            // Only Large gets a cost, 1.20; Small has none and Tea's own cost is 0.
            cost(variantsPage(menu, true), "Large", "120");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The first save keeps both variants.
            waitFor("the variants on the server", () -> variant(flow, tea, 4701) != null && variant(flow, tea, 4702) != null);
            AppFlow.callsEnded();
            // the small tea has no cost, nor has the tea
            save(menu, "Cost must be a positive");

            // Small gets a cost of 0.80 on the same page, reached without choosing the variants
            // again.
            cost(variantsPage(menu, false), "Small", "80");
            clickText(dialog(menu), menu.getString(R.string.Back));
            // Two Backs lead from the variants' page back to the product's.
            clickText(dialog(menu), menu.getString(R.string.Back));
            // No alert shows, so nothing is refused yet.
            assertEquals("", AppFlow.dialogText());
            clickText(dialog(menu), menu.getString(R.string.Save));
            // Small holds 0.80 on the server.
            waitFor("the small tea's cost on the server", () -> variant(flow, tea, 4701).get("cost").getAsDouble() == 0.8);
            AppFlow.callsEnded();
            // Large keeps its 1.20.
            assertEquals(1.2, variant(flow, tea, 4702).get("cost").getAsDouble(), 0.001);
        }
    }

    /** The first image under the view: a header's back button. */
    static View firstImage(View view) {
        // Depth-first in child order: the first ImageView found, which in a header is its back
        // button.
        if (view instanceof android.widget.ImageView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null when the view holds no image.
        return null;
    }
}
