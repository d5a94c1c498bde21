/*
 * Robolectric tests of the register's menu side and order panel, reached as a signed-in user
 * reaches it from Home. Each test opens an AppFlow in try-with-resources, gets the register
 * through RegisterFlow.register, and acts through taps, the search view or the keypad. It then
 * checks the order items' or menu's text, polling with waitFor where the app updates
 * asynchronously. Tests needing extra products, modifiers or discounts put them in the backend
 * store before the register opens. Most tests force a landscape 1280×800 tablet configuration; the
 * portrait test has no qualifier and works the portrait order button.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The register as a user reaches it from Home: the menu, the order, the order's actions. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTappedProductLandsOnTheOrderInLandscape() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            // The title bar shows the Register string once the register has opened.
            assertEquals(register.getString(R.string.Register), register.titleLayout.getTitleTextView().getText().toString());
            tapMenu(register, "Latte");
            assertTrue(orderItems(register), orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void theOrderPanelOpensOverTheMenuInPortrait() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            // The portrait order button opens the order panel over the menu; after a second of
            // main-looper time the portrait container is GONE and the order shows the espresso.
            click(register, R.id.order_fragment_portrait_order_button);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, register.findViewById(R.id.order_fragment_portrait_container).getVisibility());
            assertTrue(orderItems(register), orderItems(register).contains("Espresso"));
        }
    }

    private static String menu(RegisterActivity register) {
        // The menu's tile texts, joined, for substring checks.
        return texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void browseByCategory() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            // Choosing Bakery filters the menu, so the latte's tile is no longer listed.
            AppFlow.clickRow(register, R.id.fragment_categories_recycler, "Bakery");
            assertFalse(menu(register), menu(register).contains("Latte"));
            tapMenu(register, "Croissant");
            assertTrue(orderItems(register), orderItems(register).contains("Croissant"));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void searchByText() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            click(register, R.id.search_button);
            // false sets the query without submitting it, so the results come from the text change
            // alone.
            register.searchView.setQuery("crois", false);
            waitFor("the search results", () -> menu(register).contains("Croissant") && !menu(register).contains("Latte"));
        }
    }

    /** A scanned barcode reaches the register as the scanner fragment hands it on. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aScannedBarcodeAddsItsProduct() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Gives the latte product the barcode as its part number before the register loads.
            flow.backend.store().get("products", 4002, 5001).addProperty("partNo", "012345678905");
            RegisterActivity register = register(flow);
            // Passes the barcode as the scanner fragment would; a match on partNo adds the
            // product.
            register.clearFilter("012345678905");
            waitFor("the scanned product on the order", () -> orderItems(register).contains("Latte"));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void keypadAddsACustomAmountAndRefusesZero() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            click(register, R.id.register_keypad_button);
            // Add with nothing typed is refused with an error dialog.
            click(register, R.id.keypad_add_button);
            assertTrue(dialogText(), dialogText().contains(register.getString(R.string.Error)));
            // Keys 4, 5, 0 are read in cents, so the custom amount is $4.50.
            for (int key : new int[] {R.id.keypad_4_button, R.id.keypad_5_button, R.id.keypad_0_button}) click(register, key);
            click(register, R.id.keypad_add_button);
            waitFor("the custom amount on the order", () -> orderItems(register).contains(register.getString(R.string.CustomAmount)));
            assertTrue(orderItems(register), orderItems(register).contains("$4.50"));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aDiscountFromTheDiscountsTabLandsOnTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A fixed 10% staff discount, not variable, so tapping it applies it with no amount to
            // enter.
            flow.backend.store().put("discounts", com.google.gson.JsonParser.parseString("{discountName: Staff, discountCode: STAFF, discountType: P,"
                    + " discountCategory: Discount, redemptionValue: 10, isActive: 1, isAutomatic: 0, isVariable: 0, isCombinable: 1,"
                    + " redemptionAllCategory: 1, purchaseAllCategory: 1, requireAdminApproval: 0}").getAsJsonObject(), 5001);
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            click(register, R.id.fragment_menu_tab_discounts_view);
            tapMenu(register, "Staff");
            waitFor("the discount on the order", () -> orderItems(register).contains("Staff"));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aLongPressOnAProductShowsItsInfo() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.backend.store().get("products", 4002, 5001).addProperty("description", "Espresso with steamed milk");
            RegisterActivity register = register(flow);
            androidx.recyclerview.widget.RecyclerView tiles = register.findViewById(R.id.main_menu_fragment_items_recyclerview);
            texts(tiles);
            // Long-presses each tile whose text contains Latte.
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (texts(tiles.getChildAt(i)).contains("Latte")) tiles.getChildAt(i).performLongClick();
            }
            AppFlow.idle();
            // Looks only one level down, in the child managers of the top-level fragments, where
            // the info dialog sits.
            androidx.fragment.app.Fragment info = register.getSupportFragmentManager().getFragments().stream()
                    .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                    .filter(f -> f instanceof unnamed.MenuItemInfoDialogFragment).findFirst().orElse(null);
            assertTrue(texts(info.getView()), texts(info.getView()).contains("Espresso with steamed milk"));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void anAddOnChosenInTheModifierDialogGoesWithTheProduct() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.backend.store().put("products", com.google.gson.JsonParser.parseString("{id: 4010, name: 'Oat milk', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 0.5, displayStatus: 1}").getAsJsonObject(), 5001);
            flow.backend.store().put("modifiers", com.google.gson.JsonParser.parseString("{id: 4500, modifierName: Milk, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 1, modifierOptions: [{id: 4501, label: 'Oat milk', productId: 4010, modifierId: 4500, isActive: true,"
                    + " product: {id: 4010, name: 'Oat milk', productType: REGULAR, price: 0.5}}]}").getAsJsonObject(), 5001);
            flow.backend.store().get("products", 4002, 5001).add("modiferAssociations",
                    com.google.gson.JsonParser.parseString("[{id: 4600, modifierId: 4500, productId: 4002}]"));
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            // The modifier dialog is a child of the menu fragment, found by its tag there rather
            // than in the activity's manager.
            androidx.fragment.app.Fragment menu = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            android.view.View dialog = menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView();
            AppFlow.clickRow(dialog, R.id.item_select_modifiers_recyclerview, "Oat milk");
            AppFlow.clickText(dialog, register.getString(R.string.Save));
            waitFor("the latte with oat milk", () -> orderItems(register).contains("Latte") && orderItems(register).contains("Oat milk"));
            // the dialog closes itself 200 ms after the Save, before the register can be left
            waitFor("the dialog to close", () -> menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment") == null);
        }
    }
}
