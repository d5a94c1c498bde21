/*
 * Checks that a product's details edited in the menu editor reach the backend's store and then
 * show up in the register, the stock list and the editor's own checks. One test seeds a Size
 * variation modifier, gives Espresso's Large variant its own price and stock and saves them. It
 * then signs in again with a PIN so the menu update brings the change back, and reads the tile
 * count, the picker row, the order line and the inventory row. The other test checks that a cost
 * of zero is refused and that a keyed cost is kept. Both tests wait on the fake backend's store
 * through AppFlow and reuse the shared helpers.
 */
package com.talnorio.androidclient.ui.menu.edit;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.choose;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.dialog;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.key;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.openItem;
import static com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest.row;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.inventory.InventoryActivity;
import com.talnorio.androidclient.ui.keyboard.AmountEditText;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product's details in the menu editor (its variants' own prices and stock), and where they show. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    /** The variant of Espresso's on the server of the option, once it is there. */
    private static JsonObject variant(AppFlow flow, long option) {
        // Reads Espresso (product 4001) under the 5001 key; productVariants is null until the
        // first variant is saved.
        JsonArray variants = flow.backend.store().get("products", 4001, 5001).getAsJsonArray("productVariants");
        // The null check in the loop condition returns null at once for a product with no variants
        // yet.
        for (int i = 0; variants != null && i < variants.size(); i++) {
            JsonObject variant = variants.get(i).getAsJsonObject();
            // A variant is matched by the id of its first modifier option, which for this
            // single-modifier product is its Size option.
            if (variant.getAsJsonArray("modifierOptions").get(0).getAsJsonObject().get("modifierOptionId").getAsLong() == option) return variant;
        }
        // Null means the variant has not reached the server yet, which the polling caller treats
        // as "keep waiting".
        return null;
    }

    @Test
    public void aVariantsOwnPriceAndStockReachTheRegisterAndTheStockList() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // INVENTORY_LOG makes the Inventory back-office screen reachable; BASIC_PRODUCTS
            // allows product editing.
            for (String feature : new String[] {"BASIC_PRODUCTS", "INVENTORY_LOG"}) HomeFlow.feature(flow, feature);
            // A VARIATION modifier that needs exactly one choice (min and max selection 1) gives
            // Espresso one variant per option: Small 4701 and Large 4702.
            flow.backend.store().put("modifiers", JsonParser.parseString("{id: 4700, modifierName: Size, modifierType: VARIATION, minSelection: 1,"
                    + " maxSelection: 1, modifierOptions: [{id: 4701, modifierOptionId: 4701, label: Small, modifierId: 4700},"
                    + " {id: 4702, modifierOptionId: 4702, label: Large, modifierId: 4700}]}").getAsJsonObject(), 5001);
            Activity home = HomeFlow.home(flow);
            EditMenuActivity menu = EditMenuActivityTest.open(flow, home);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            // Waits for both seed products so that openItem finds the Espresso row.
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            openItem(menu, "Espresso");
            // Switching to per-variation pricing below needs the editor's price and quantity page
            // open first.
            EditMenuActivityTest.priceAndQuantityPage(menu, true);
            // each variant keeps its own stock
            dialog(menu).findViewById(R.id.edit_price_quantity_dropdown).performClick();
            // Per-variation mode lists one row per variant with its own price and quantity fields.
            choose(menu.getString(R.string.EP_PerVariation));
            // The existing amount is cleared first because keyed digits are appended: typing "400"
            // onto a nonzero price would give a different number.
            View large = row(dialog(menu).findViewById(R.id.edit_price_quantity_recycler), "Large");
            AmountEditText price = large.findViewById(R.id.edit_price_quantity_data_price);
            while (price.getAmount().signum() > 0) price.deleteLastDigit();
            // "400" keys $4.00 in hundredths, stored as price 4.
            key(large, R.id.edit_price_quantity_data_price, "400");
            key(large, R.id.edit_price_quantity_data_qty, "7");
            clickText(dialog(menu), menu.getString(R.string.Back));
            clickText(dialog(menu), menu.getString(R.string.Save));
            // The server values must read 4 and 7 exactly, so the hundredths conversion and the
            // variant match are both checked.
            waitFor("the large espresso's price and stock on the server", () -> variant(flow, 4702) != null
                    && variant(flow, 4702).get("price").getAsDouble() == 4 && variant(flow, 4702).get("quantity").getAsDouble() == 7);
            // The editor's calls must end before the logout, or they would still be running
            // against the backend during the sign-in.
            AppFlow.callsEnded();

            // another terminal describes Espresso; the next PIN sign-in's menu update brings it with its variants
            flow.backend.store().merge("products", JsonParser.parseString("{id: 4001, description: Strong}").getAsJsonObject(), 5001);
            // Logging out leads to the PIN screen, whose sign-in starts the menu update that reads
            // the merged description.
            AppFlow.click(home, R.id.home_logout);
            Activity pin = flow.next(PinLoginActivity.class);
            AppFlow.callsEnded();
            // Clocking in after the PIN is what opens Home again.
            AppFlow.enterPin(pin, "123456");
            AppFlow.click(pin, R.id.calc_clock_in);
            home = flow.nextAmong(HomeActivity.class);
            // the menu is rebuilt while it updates: Espresso is missing from it for a moment
            waitFor("the menu update", () -> talnorio.getInstance().getMenuRegistry().findProductById(4001L) != null
                    && "Strong".equals(talnorio.getInstance().getMenuRegistry().findProductById(4001L).getProductDescription()));

            // Opens the register from the new Home screen, once the updated menu holds Espresso
            // again.
            RegisterActivity register = RegisterFlow.register(flow, home);
            // the tile counts each variant's stock once
            assertEquals("7", ((TextView) row(register.findViewById(R.id.main_menu_fragment_items_recyclerview), "Espresso").findViewById(R.id.menu_item_inventory_view)).getText().toString());
            // Tapping a product with variants opens the modifier picker instead of adding the item
            // right away.
            RegisterFlow.tapMenu(register, "Espresso");
            androidx.fragment.app.Fragment picker = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            // The picker row shows each variant's stock in brackets, so "Large (7)" proves the
            // saved quantity arrived.
            clickRow(picker.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView(), R.id.item_select_modifiers_recyclerview, "Large (7)");
            // The order line shows the Large variant's own $4.00 and not the product's base price.
            waitFor("the large espresso at its own price on the order", () -> orderItems(register).contains("$4.00"));
            // the picker closes itself 200 ms after the pick; the register left with Back for Home, the order discarded
            waitFor("the picker to close", () -> picker.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment") == null);
            // Leaving the register with an open order asks whether to keep it.
            register.onBackPressed();
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(register.getString(R.string.UnsavedOrder)));
            // The negative button discards the order, so the register finishes and Home is in
            // front for the back-office step.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
            waitFor("the register to close", register::isFinishing);

            // Reaches the stock list from Home's back office, where each variant has its own row.
            HomeFlow.backOffice(flow, home, R.string.Inventory);
            InventoryActivity inventory = flow.next(InventoryActivity.class);
            RecyclerView stock = inventory.findViewById(R.id.inventory_list_fragment_recycler);
            waitFor("the large espresso on the stock list", () -> stock.getAdapter() != null && texts(stock).contains("Espresso: Large"));
            // Reads the quantity shown on the variant's row; the check after it accepts "7" or a
            // form with trailing zeros such as "7.0".
            String quantity = ((TextView) row(stock, "Espresso: Large").findViewById(R.id.inventory_holder_quantity)).getText().toString();
            assertTrue(quantity, quantity.matches("7(\\.0+)?"));
        }
    }

    @Test
    public void aProductsCostMustBePositiveAndIsKept() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            EditMenuActivity menu = EditMenuActivityTest.open(flow);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            openItem(menu, "Latte");
            // The cost field is cleared to zero by deleting digits, the same way prices are
            // cleared.
            AmountEditText cost = dialog(menu).findViewById(R.id.edit_product_cost);
            while (cost.getAmount().signum() > 0) cost.deleteLastDigit();
            // A zero cost is refused with an alert, and its positive button only dismisses it, so
            // the editor stays open.
            clickText(dialog(menu), menu.getString(R.string.Save));
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains("Cost must be a positive"));
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            // "125" keys 1.25 in hundredths, which Latte (product 4002) must then hold as its
            // cost.
            key(dialog(menu), R.id.edit_product_cost, "125");
            clickText(dialog(menu), menu.getString(R.string.Save));
            waitFor("the cost on the server", () -> flow.backend.store().get("products", 4002, 5001).get("cost").getAsDouble() == 1.25);
        }
    }
}
