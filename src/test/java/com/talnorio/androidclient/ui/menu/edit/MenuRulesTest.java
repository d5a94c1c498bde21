/*
 * Drives the menu editor and then the register through shared UI helpers to check that discounts,
 * bundles and tags saved in the editor take effect on orders. Each test opens an AppFlow in
 * try-with-resources, turns on a feature, builds the rule through the editor's dialogs and waits
 * until the fake backend's store holds it. It then calls AppFlow.callsEnded and works the register
 * against the same backend. The private helpers seed the tag, pick the Coffee category, look up
 * discounts by name and read the menu tile texts.
 */
package com.talnorio.androidclient.ui.menu.edit;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.add;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.choose;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.closed;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.dialog;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.key;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.open;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.stored;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.type;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules set in the menu editor (discounts, bundles, tags) as the register honours them. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    /** Gives the named seed products the tag "Hot drinks" on the server. */
    private static void hotDrinks(AppFlow flow, long... products) {
        // Stores the tag 4700 under the same 5001 key that every store lookup in these tests uses,
        // so the register and editor can list it.
        flow.backend.store().put("tags", JsonParser.parseString("{id: 4700, tagId: 4700, name: 'Hot drinks'}").getAsJsonObject(), 5001);
        for (long id : products) {
            // Adds a one-entry tags member naming tag 4700 to each given product; in these tests
            // 4001 is Espresso and 4002 is Latte.
            flow.backend.store().get("products", id, 5001).add("tags", JsonParser.parseString("[{tagId: 4700, name: 'Hot drinks'}]"));
        }
    }

    /** Picks the categories (Coffee) of the row of the discount editor. */
    private static void coffee(EditMenuActivity menu, int row) {
        // Needs the discount editor dialog to be open: the row view opens the category selector,
        // Coffee is ticked in it and Back returns to the editor.
        dialog(menu).findViewById(row).performClick();
        clickRow(dialog(menu), R.id.selector_fragment_recycler_view, "Coffee");
        clickText(dialog(menu), menu.getString(R.string.Back));
    }

    /**
     * Finds stored discounts whose JSON text holds the name as a whole quoted string, so "Third
     * free" does not match a longer name that only contains it.
     */
    private static java.util.List<JsonObject> discount(AppFlow flow, String name) {
        return flow.backend.store().list("discounts", 5001, d -> d.toString().contains("\"" + name + "\""));
    }

    /**
     * Joins the texts of the register's menu tiles into one string, so the tests can look for a
     * tile with contains.
     */
    private static String menuTiles(Activity register) {
        return texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview));
    }

    @Test
    public void buyTwoGetOneFreeTakesOneItemOffAtTheRegister() throws Exception {
        // Closing the flow at the end of the try block ends this test's app and backend before the
        // next test starts.
        try (AppFlow flow = new AppFlow()) {
            // The buy-X-get-Y discount type is offered only with this feature turned on.
            HomeFlow.feature(flow, "PREMIUM");
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            // Starts the new discount that the following dialog steps fill in.
            add(menu, 3);
            dialog(menu).findViewById(R.id.edit_discount_type).performClick();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(R.string.ED_BuyXGetY));
            clickText(dialog(menu), menu.getString(R.string.Back));
            coffee(menu, R.id.edit_discount_purchase_categories);
            coffee(menu, R.id.edit_discount_categories);
            type(dialog(menu), R.id.edit_discount_name, "Third free");
            // The first Save has no purchase quantity yet, so the app's alert shows and the editor
            // stays open for the rest of the entry.
            save(menu, menu.getString(R.string.ED_AlertEnterPurchaseQuantity));
            key(dialog(menu), R.id.edit_discount_bogo_buy_amount, "2");
            // Keyed digits count in hundredths, as the "400" to 4 and "125" to 1.25 checks
            // elsewhere show, so "10000" sets a free item at 100.00 percent off.
            key(dialog(menu).findViewById(R.id.edit_discount_bogo_edit_text_wrapper), R.id.edit_wrapper_percent, "10000");
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The editor saves asynchronously, so the test polls the store instead of reading it
            // right after Save.
            waitFor("the discount on the server", () -> !discount(flow, "Third free").isEmpty());
            closed(menu);
            // Lets the editor's outstanding calls finish before the register uses the same
            // backend.
            AppFlow.callsEnded();
            JsonObject stored = discount(flow, "Third free").get(0);
            // The editor stores buy-X-get-Y as type "BP", with the bought quantity of 2 saved as a
            // number.
            assertEquals("BP", stored.get("discountType").getAsString());
            assertEquals(2, stored.get("purchaseQty").getAsInt());

            RegisterActivity register = RegisterFlow.register(flow, home);
            // Three espressos meet the buy-two condition and give one more for the free item.
            for (int i = 0; i < 3; i++) tapMenu(register, "Espresso");
            click(register, R.id.fragment_menu_tab_discounts_view);
            // The discount tile's label is built from the BuyXGetOneFree string with the bought
            // quantity "2".
            assertTrue(menuTiles(register), menuTiles(register).contains(register.getString(R.string.BuyXGetOneFree, "2")));
            tapMenu(register, "Third free");
            click(register, R.id.order_fragment_portrait_order_button);
            View amounts = register.findViewById(R.id.order_footer_amount_recycler_view);
            // three espressos at $2.50, one of them free
            waitFor("the free espresso off the order", () -> texts(amounts).contains("Third free") && texts(amounts).contains("$2.50"));
            // Saving sends the order to the backend, where its totals are checked: 3 × $2.50 =
            // $7.50, less $2.50 off, leaves $5.00, and the expected orderAmount of 5.41 is that
            // $5.00 plus $0.41 tax.
            click(register, R.id.order_save_button);
            // on the server: $2.50 off $7.50, and tax on the $5.00 left
            waitFor("the order with one espresso off on the server", () -> flow.backend.store().list("orders", 5001, o -> o.toString().contains("Third free")
                    && o.get("totalDiscountAmt").getAsDouble() == 2.5 && Math.abs(o.get("orderAmount").getAsDouble() - 5.41) < 0.001).size() == 1);
        }
    }

    /** Saves the editor shown; where a field is missing the app's message shows and the editor stays. */
    private static void save(EditMenuActivity menu, String message) {
        // Expects the Save to be refused: the alert must hold the given message, and its positive
        // button only dismisses it, leaving the editor open.
        clickText(dialog(menu), menu.getString(R.string.Save));
        assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(message));
        AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aBundleOfATagOffersTheTagsProductsAtTheRegister() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            // Tags only Espresso and Latte, so any other seed product, such as Croissant, must
            // stay out of the bundle's choices.
            hotDrinks(flow, 4001, 4002);
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            // A product is created from the toolbar's add action and the NewProduct choice, not
            // from the add helper used for discounts.
            AppFlow.click(menu, R.id.edit_activity_toolbar_action_add);
            choose(menu.getString(R.string.EP_NewProduct));
            type(dialog(menu), R.id.edit_product_name, "Any hot drink");
            // "300" keys a price of $3.00 in hundredths.
            key(dialog(menu), R.id.edit_product_price, "300");
            dialog(menu).findViewById(R.id.edit_product_type).performClick();
            choose(menu.getString(R.string.Bundle));
            // Choosing Bundle as the type shows the sub options; the bundle display option brings
            // up the search that finds tags.
            clickRow(dialog(menu), R.id.edit_product_sub_options, menu.getString(R.string.Display_BUNDLE));
            type(dialog(menu), R.id.edit_bundle_search_text, "hot");
            // Picking the tag row makes the whole tag the bundle's content, which the stored
            // bundles member then shows as tagId 4700.
            clickRow(dialog(menu), R.id.edit_bundle_search_recycler_view, "Hot drinks");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the bundle on the server", () -> !stored(flow, "products", "Any hot drink").isEmpty());
            closed(menu);
            AppFlow.callsEnded();
            assertTrue(stored(flow, "products", "Any hot drink").get(0).get("bundles").toString().contains("\"tagId\":4700"));

            RegisterActivity register = RegisterFlow.register(flow, home);
            tapMenu(register, "Any hot drink");
            // The modifier picker for the bundle is a child fragment of the register's menu
            // fragment, found by its tag there.
            androidx.fragment.app.Fragment tiles = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            View picker = tiles.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView();
            // Only products carrying the tag may be offered, so Croissant's absence shows the tag
            // decides the bundle's choices.
            assertFalse(texts(picker), texts(picker).contains("Croissant"));
            AppFlow.clickRow(picker, R.id.item_select_modifiers_recyclerview, "Latte");
            // the picker closes a moment after the pick; until then it covers the register
            waitFor("the picker to close", () -> tiles.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment") == null);
            // The order button is pressed only once the picker has gone, since before that the
            // picker covers the register.
            click(register, R.id.order_fragment_portrait_order_button);
            waitFor("the bundle on the order", () -> orderItems(register).contains("Any hot drink"));
            click(register, R.id.order_save_button);
            // the chosen latte goes with the bundle
            waitFor("the order with the bundle's latte on the server", () -> !flow.backend.store().list("orders", 5001,
                    o -> o.toString().contains("\"Any hot drink\"") && o.toString().contains("\"Latte\"")).isEmpty());
        }
    }

    @Test
    public void theTagsTabShowsATagsProducts() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            // Only Latte gets the tag here, so the tag's tile list must hold Latte and leave
            // Espresso out.
            hotDrinks(flow, 4002);
            RegisterActivity register = RegisterFlow.register(flow);
            click(register, R.id.fragment_menu_tab_tags_view);
            waitFor("the tags", () -> menuTiles(register).contains("Hot drinks"));
            tapMenu(register, "Hot drinks");
            waitFor("the tag's products", () -> menuTiles(register).contains("Latte"));
            // Once Latte has shown, the tag's product list is loaded, so Espresso's absence is not
            // a loading delay.
            assertFalse(menuTiles(register), menuTiles(register).contains("Espresso"));
            tapMenu(register, "Latte");
            click(register, R.id.order_fragment_portrait_order_button);
            waitFor("the latte on the order", () -> orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void anOnlineOnlyDiscountIsRefusedOnAnInStoreOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "ONLINE_ORDERING");
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = open(flow, home);
            add(menu, 3);
            // The discount applies to the Coffee category, which Espresso is in, so the refusal
            // below comes from the channel and not from the item.
            coffee(menu, R.id.edit_discount_categories);
            // Both the In store and the Online rows are clicked in the channel selector; the
            // stored applyOnChannel then has to read 2.
            dialog(menu).findViewById(R.id.edit_discount_apply_to_channel).performClick();
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(R.string.InStore));
            clickRow(dialog(menu), R.id.selector_fragment_recycler_view, menu.getString(R.string.Online));
            clickText(dialog(menu), menu.getString(R.string.Back));
            // "1000" keys 10.00 percent in hundredths.
            key(dialog(menu).findViewById(R.id.edit_discount_value_edit_text_wrapper), R.id.edit_wrapper_percent, "1000");
            type(dialog(menu), R.id.edit_discount_name, "Web only");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the discount on the server", () -> !discount(flow, "Web only").isEmpty());
            closed(menu);
            AppFlow.callsEnded();
            assertEquals(2, discount(flow, "Web only").get(0).get("applyOnChannel").getAsInt());

            RegisterActivity register = RegisterFlow.register(flow, home);
            tapMenu(register, "Espresso");
            click(register, R.id.fragment_menu_tab_discounts_view);
            tapMenu(register, "Web only");
            // Applying the discount to an in-store order shows the refusal alert, whose text is
            // formatted with the discount's name.
            waitFor("the app's message", () -> AppFlow.dialogText().contains(register.getString(R.string.Alert_CannotApplyDiscountToInStoreOrder, "Web only")));
        }
    }
}
