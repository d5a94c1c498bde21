/*
 * Drives the register in portrait as a user would, on an AppFlow that each test opens and closes
 * with try-with-resources. Records are seeded in the backend's store before the register opens.
 * Items are then tapped on the menu, the order panel's lines and pay bar are read back as text,
 * and the sale is paid through the payment screen. Each test ends by polling the store until the
 * payment and the order show up there.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.common.AlignmentTextView;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

import backend.Store;
import unnamed.ReceiptOptionsFragment;

/** The register in portrait, as a user reaches it from Home: the order panel is a sheet over the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class RegisterPortraitTest {

    /**
     * A Latte with its Oat milk add-on chosen in the modifier dialog: both on the order with their
     * prices, the total with tax on the panel's pay bar, and that bar's Pay takes it to a check payment.
     */
    @Test
    public void aProductWithAnAddOnIsAddedAndPaid() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Seeds the add-on as a product of its own, priced 0.5. The modifier below points its
            // single option at it through productId 4010, so the option's price comes from this
            // product.
            flow.backend.store().put("products", JsonParser.parseString("{id: 4010, name: 'Oat milk', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 0.5, displayStatus: 1}").getAsJsonObject(), 5001);
            // An ADDON modifier with minSelection 0 and maxSelection 1, so the option can be left
            // out, or chosen at most once.
            flow.backend.store().put("modifiers", JsonParser.parseString("{id: 4500, modifierName: Milk, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 1, modifierOptions: [{id: 4501, label: 'Oat milk', productId: 4010, modifierId: 4500, isActive: true,"
                    + " product: {id: 4010, name: 'Oat milk', productType: REGULAR, price: 0.5}}]}").getAsJsonObject(), 5001);
            // Links modifier 4500 to product 4002 through its modiferAssociations array. This is
            // set up before register() opens the app, and the test then expects tapping Latte to
            // bring up the add-on dialog.
            flow.backend.store().get("products", 4002, 5001).add("modiferAssociations",
                    JsonParser.parseString("[{id: 4600, modifierId: 4500, productId: 4002}]"));
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            // The modifier dialog lives in the menu fragment's child fragment manager, not the
            // activity's, so the menu fragment is fetched first.
            Fragment menu = register.getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment);
            // Polled because the dialog is shown after the tap has been handled, not during it.
            waitFor("the add-on dialog", () -> menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment") != null);
            View dialog = menu.getChildFragmentManager().findFragmentByTag("ModifierDialogFragment").getView();
            AppFlow.clickRow(dialog, R.id.item_select_modifiers_recyclerview, "Oat milk");
            AppFlow.clickText(dialog, register.getString(R.string.Save));
            // Waits until the order panel lists the add-on, which shows that Save has been
            // handled.
            waitFor("the latte with oat milk", () -> orderItems(register).contains("Oat milk"));
            String items = orderItems(register);
            // Order lines read as name then price, one text a line: Latte $3.75 and Oat milk
            // $0.50, which is 4.25 before tax.
            assertTrue(items, items.contains("Latte\n$3.75\n") && items.contains("Oat milk\n$0.50\n"));
            AlignmentTextView payButton = register.findViewById(R.id.order_fragment_portrait_pay_button);
            // The pay bar's end text is the total with tax. 3.75 + 0.50 = 4.25 before tax, so
            // $4.60 means 0.35 of tax.
            assertEquals("$4.60", payButton.getTextEnd());

            click(register, R.id.order_fragment_portrait_pay_button);
            // Pay on the bar starts PaymentActivity, where check is chosen as the tender and paid.
            PaymentActivity pay = flow.next(PaymentActivity.class);
            click(pay, R.id.payment_selection_type_check_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            click(pay, R.id.receipt_options_skip_button);
            // The server is polled for the check sale and for an order holding Oat milk, so both
            // the payment and the add-on line are known to be stored.
            waitFor("the check payment on the server", () -> !sales(flow).isEmpty());
            waitFor("the order with its add-on on the server", () -> !flow.backend.store().list("orders", 5001, o -> o.toString().contains("Oat milk")).isEmpty());
            AppFlow.callsEnded();
            // compareTo rather than equals, so 4.6 and 4.60 are equal whatever scale the stored
            // amount carries.
            assertEquals(0, new BigDecimal("4.60").compareTo(Store.dec(sales(flow).get(0), "paymentAmount")));
        }
    }

    /** Portrait's Categories tab shows the categories as tiles (their names only); a category's products come up and one is added. */
    @Test
    public void browseByCategoryFromTheCategoriesTab() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            click(register, R.id.fragment_menu_tab_categories_view);
            // An exact match: the Categories tab shows just the two category names, in this order,
            // and any other visible text in the list would fail it.
            assertEquals("Coffee\nBakery\n", texts(register.findViewById(R.id.main_menu_fragment_items_recyclerview)));
            tapMenu(register, "Bakery");
            tapMenu(register, "Croissant");
            assertTrue(orderItems(register), orderItems(register).contains("Croissant\n$2.95\n"));
        }
    }

    /**
     * Check sales held on the server for this store: payments whose paymentType is CHECK and whose
     * transactionType is SALE. The constants call equals, so a null field simply fails the match.
     */
    private static List<JsonObject> sales(AppFlow flow) {
        return flow.backend.store().list("payments", 5001, p -> "CHECK".equals(Store.str(p, "paymentType")) && "SALE".equals(Store.str(p, "transactionType")));
    }
}
