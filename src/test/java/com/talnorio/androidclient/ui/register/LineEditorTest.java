/*
 * Robolectric UI tests that drive the order-line editor and the dialogs it opens by tapping real
 * views, then check the order footer's text and the orders held by the in-process backend. Each
 * test opens an AppFlow in try-with-resources and reaches the register through
 * RegisterFlow.register. It adds a product from the menu, opens the editor by tapping the order
 * line, and works its fields. The helpers wait for the editor fragment tagged "NavDialogFragment"
 * to close, press the register's save and poll the store for a matching line. Every check goes
 * through waitFor, so the app's asynchronous work can land first; on timeout the helpers rethrow
 * with the footer or the stored orders attached. Tests that need extra taxes, products, modifiers,
 * employees or discounts put them in the store before the register is opened.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapOrderItem;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.util.function.Predicate;

import backend.Store;

/** The line editor that a tap on an order line opens: discount, taxes, add-ons, service time of the line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LineEditorTest {

    /** The line editor that a tap on an order line opens. */
    private static View editor(RegisterActivity register) {
        // Calling getView on the result of findFragmentByTag throws a NullPointerException when no
        // editor is attached, so call this only while the editor is open.
        return register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment").getView();
    }

    /** Types the keys on the amount keyboard shown at the bottom of the screen. */
    private static void typeKeys(RegisterActivity register, String... keys) {
        // Keys are searched from the editor's root view rather than the editor itself, because the
        // keyboard is not inside the editor's own layout; a key is found by its view tag, such as
        // "1" or "delete".
        View keyboard = editor(register).getRootView();
        // Keys are clicked in the order given, so "1","0","0","0" enters four digits; in the
        // percent test that entry is saved as a discount value of 10.
        for (String key : keys) keyboard.findViewWithTag(key).performClick();
        // Idles once, after all keys, so the field's updates run before the caller reads or saves
        // it.
        AppFlow.idle();
    }

    /** Touches the view as a finger does. */
    private static void touch(View view) {
        // Down and up at (1,1) in the view's coordinates, 50 ms apart, make a short tap.
        // Dispatching real touch events, rather than calling performClick, reaches views that act
        // on touch, such as the tax switch and the amount fields.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppFlow.idle();
    }

    /** Once the line editor has closed (it closes when its own save is done), saves the order from the register and waits until the server holds a line of the named item that passes the check. */
    private static JsonObject saveAndWaitForLine(AppFlow flow, RegisterActivity register, String item, Predicate<JsonObject> check) {
        // The editor closes only once its own save is done, so waiting for the tagged fragment to
        // disappear makes the register's save carry the edited line.
        waitFor("the editor to close", () -> register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null);
        AppFlow.click(register, R.id.order_save_button);
        return waitForLine(flow, item, check);
    }

    /** Waits until the server holds a line of the named item that passes the check; returns its order. */
    private static JsonObject waitForLine(AppFlow flow, String item, Predicate<JsonObject> check) {
        // A one-element array lets the lambda set the result, because a local variable captured by
        // a lambda must be effectively final.
        JsonObject[] found = {null};
        try {
            waitFor("the saved " + item + " line", () -> {
                // Scans every stored order and every line on each poll. found[0] is overwritten on
                // each match, so the last matching order wins, and once it is set the wait ends.
                for (JsonObject order : flow.backend.store().list("orders", 5001, o -> true)) {
                    for (JsonElement line : order.getAsJsonArray("orderDetails")) {
                        JsonObject l = line.getAsJsonObject();
                        // A line counts only when both its "name" equals the item and the caller's
                        // check passes.
                        if (item.equals(Store.str(l, "name")) && check.test(l)) found[0] = order;
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On timeout, rethrows with every stored order as the message and the original failure
            // as the cause, so the failure shows what the server actually holds.
            throw new AssertionError(String.valueOf(flow.backend.store().list("orders", 5001, o -> true)), e);
        }
        // Returns the whole order, not the line; callers reach the line through "orderDetails".
        return found[0];
    }

    private static String footer(RegisterActivity register) {
        // The footer's texts are joined as label and value, so callers match pieces such as
        // "Total\n$3.65".
        return texts(register.findViewById(R.id.order_items_footer_view));
    }

    /** Waits until the order's footer shows each of the texts. */
    private static void waitForFooter(RegisterActivity register, String what, String... parts) {
        try {
            // Each part is a substring check and all of them must match, in any order.
            waitFor(what, () -> java.util.Arrays.stream(parts).allMatch(footer(register)::contains));
        } catch (AssertionError e) {
            // Attaches the current footer and order items to the timeout so a wrong figure is
            // visible.
            throw new AssertionError(footer(register) + orderItems(register), e);
        }
    }

    /** The shown fragment of the given class, wherever the app placed it; null while none shows. */
    private static androidx.fragment.app.Fragment find(RegisterActivity register, Class<?> type) {
        // Starts from the activity's top-level fragments; pop takes from the head and addAll
        // appends at the tail, so the walk is breadth-first and also reaches dialogs nested in
        // other fragments' child managers.
        java.util.Deque<androidx.fragment.app.Fragment> todo = new java.util.ArrayDeque<>(register.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            androidx.fragment.app.Fragment f = todo.pop();
            // A fragment counts only when it is resumed and has a view, so one that is still
            // starting or already tearing down is skipped.
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) return f;
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The view of the fragment of the given class, once it shows. */
    private static View shown(RegisterActivity register, Class<?> type) {
        // find runs again after the wait because the condition yields only a boolean.
        waitFor(type.getSimpleName() + " to show", () -> find(register, type) != null);
        return find(register, type).getView();
    }

    /** Waits until no fragment of the given class shows (some close a moment after their last tap). */
    private static void gone(RegisterActivity register, Class<?> type) {
        // Advances the main looper by a second first, so a close that the fragment posts with a
        // delay has run before polling starts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(type.getSimpleName() + " to close", () -> find(register, type) == null);
    }

    /** Taps the amount field, then the keys of the keyboard that shows for it. */
    private static void typeInto(View field, String... keys) {
        // The touch makes the field's keyboard show, and the keys are then looked up from the
        // field's root view.
        touch(field);
        for (String key : keys) field.getRootView().findViewWithTag(key).performClick();
        AppFlow.idle();
    }

    @Test
    public void aPercentDiscountOnALineLowersItsAmountAndIsSaved() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.edit_order_item_discount_percent_button).performClick();
            typeKeys(register, "1", "0", "0", "0");
            AppFlow.clickText(editor(register), register.getString(R.string.Save));
            // ($0.38) is 10% of the latte's $3.75 (its untaxed total in the tax test), rounded;
            // $3.65 is the taxed total after that discount.
            waitForFooter(register, "the discount on the order", "Discount\n($0.38)", "Total\n$3.65");
            // compareTo, rather than equals, accepts 10 at any scale, such as 10.00; "P" is the
            // percent type the editor saves.
            JsonObject order = saveAndWaitForLine(flow, register, "Latte", l -> "P".equals(Store.str(l, "discountType"))
                    && l.get("discountValue").getAsBigDecimal().compareTo(java.math.BigDecimal.TEN) == 0);
            assertEquals("3.65", order.get("orderAmount").getAsBigDecimal().toPlainString());
        }
    }

    @Test
    public void aDiscountDiscardedOnClosingTheEditorLeavesTheLineAsItWas() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.edit_order_item_discount_percent_button).performClick();
            typeKeys(register, "5", "0", "0", "0");
            // Breadth-first search from the editor's header for its first ImageView, which this
            // test clicks as the header's close control; the loop stops as soon as an ImageView is
            // at the head of the queue.
            java.util.Deque<View> todo = new java.util.ArrayDeque<>(java.util.Collections.singletonList(editor(register).findViewById(R.id.edit_order_item_header)));
            while (!(todo.peek() instanceof android.widget.ImageView)) {
                View v = todo.pop();
                if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
            todo.peek().performClick();
            AppFlow.idle();
            // Closing with unsaved changes must raise the unsaved-changes alert, whose text is the
            // title and the message, each followed by a newline.
            assertEquals(register.getString(R.string.Alert_Unsaved_Title) + "\n" + register.getString(R.string.Alert_Unsaved_Msg) + "\n", AppFlow.dialogText());
            // The negative button discards the typed discount, and the editor then closes.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
            waitFor("the editor to close", () -> register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null);
            // Any Latte line qualifies here; the assertion below reads the order's first line.
            JsonObject line = saveAndWaitForLine(flow, register, "Latte", l -> true).getAsJsonArray("orderDetails").get(0).getAsJsonObject();
            // signum is 0 for zero at any scale, so the saved line carries no discount.
            assertEquals(0, line.get("discountValue").getAsBigDecimal().signum());
        }
    }

    @Test
    public void aCashierWithoutTheDiscountRightIsWarnedAndTheLineKeepsItsPrice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Adds a cashier with the "Cashier" role and then signs in with that cashier's PIN, so
            // the register opens under that cashier rather than the default user.
            AppFlow.addCashier(flow.backend, "Casey", "Cashier");
            android.app.Activity pin = flow.pinScreen();
            AppFlow.enterPin(pin, "222222");
            AppFlow.click(pin, R.id.calc_signin);
            RegisterActivity register = register(flow, flow.nextAmong(com.talnorio.androidclient.ui.dashboard.HomeActivity.class));
            tapMenu(register, "Latte");
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.edit_order_item_discount_percent_button).performClick();
            AppFlow.idle();
            // Tapping the percent button must raise the permission warning instead of opening
            // discount entry.
            assertEquals(register.getString(R.string.Warning) + "\n" + register.getString(R.string.Alert_ApplyDiscountPermission) + "\n", AppFlow.dialogText());
            // Besides the warning, the percent field stays hidden and the currency field disabled,
            // so no discount can be typed.
            assertEquals(View.GONE, editor(register).findViewById(R.id.edit_order_item_discount_edit_percent).getVisibility());
            org.junit.Assert.assertFalse(editor(register).findViewById(R.id.edit_order_item_discount_edit_currency).isEnabled());
        }
    }

    /** Switches the line's first tax in its editor and saves the line there, as the editor saves the order. */
    private static void switchTax(RegisterActivity register, String line) {
        tapOrderItem(register, line);
        View taxes = editor(register).findViewById(R.id.edit_order_item_taxes_recycler_view);
        // The tax rows are read before the switch is looked up inside the recycler.
        texts(taxes);
        // findViewById returns the first switch in the recycler's hierarchy, which is the line's
        // first tax.
        touch(taxes.findViewById(R.id.edit_order_item_switch_cell_switch));
        // The editor's own Save stores the change; the order is saved with it, so no register save
        // follows.
        AppFlow.clickText(editor(register), register.getString(R.string.Save));
        waitFor("the editor to close", () -> register.getSupportFragmentManager().findFragmentByTag("NavDialogFragment") == null);
    }

    @Test
    public void aTaxSwitchedOffOnALineLeavesItUntaxedAndSwitchedOnTaxesItAgain() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            switchTax(register, "Latte");
            // With the tax off, the total is the latte's bare $3.75.
            waitForFooter(register, "the untaxed total", "Total\n$3.75");
            // the line's tax is its default tax's (the line lists only taxes other than the default)
            JsonObject order = waitForLine(flow, "Latte", l -> l.get("tax").getAsBigDecimal().signum() == 0);
            // The order's taxAmount must also be zero once the line carries no tax.
            assertEquals(0, order.get("taxAmount").getAsBigDecimal().signum());
            // Lets a second of delayed work from the first switch run before the editor opens
            // again.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            switchTax(register, "Latte");
            // Switched back on, $0.31 of sales tax returns and the total is $3.75 + $0.31 = $4.06.
            waitForFooter(register, "the taxed total", "Sales Tax\n$0.31", "Total\n$4.06");
            order = waitForLine(flow, "Latte", l -> l.get("tax").getAsBigDecimal().signum() > 0);
            assertEquals("0.31", order.get("taxAmount").getAsBigDecimal().toPlainString());
        }
    }

    /** A tax that the Coffee category switches off stays off a latte, though Bakery switches it on. */
    @Test
    public void aTaxSwitchedOffForTheCategoryLeavesItsProductsWithoutIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Tax 2002 is disabled overall, off for category 3001 (Coffee, per the test's doc
            // comment) and on for 3002 (Bakery), and it is stored before the register opens.
            flow.backend.store().put("taxes", JsonParser.parseString("{id: 2002, taxName: 'City Tax', taxRate: 1, taxType: 0, isEnabled: false,"
                    + " categoryTaxSettings: [{taxId: 2002, categoryId: 3001, isEnabled: false}, {taxId: 2002, categoryId: 3002, isEnabled: true}]}").getAsJsonObject(), 5001);
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            waitForFooter(register, "the latte's sales tax", "Sales Tax\n$0.31");
            // The footer must show no City Tax line, and the totals stay those of sales tax alone.
            org.junit.Assert.assertFalse(footer(register), footer(register).contains("City Tax"));
            org.junit.Assert.assertTrue(footer(register), footer(register).contains("Total\n$4.06"));
        }
    }

    @Test
    public void anAddOnChosenFromTheLineGoesWithIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Seeds an add-on product priced at $0.50, an ADDON modifier allowing zero or one
            // choice with that product as its only option, and links the modifier to product 4002,
            // the latte.
            flow.backend.store().put("products", JsonParser.parseString("{id: 4010, name: 'Oat milk', categoryId: 3001, productCategoryId: 3001,"
                    + " productType: REGULAR, price: 0.5, displayStatus: 1}").getAsJsonObject(), 5001);
            flow.backend.store().put("modifiers", JsonParser.parseString("{id: 4500, modifierName: Milk, modifierType: ADDON, minSelection: 0,"
                    + " maxSelection: 1, modifierOptions: [{id: 4501, label: 'Oat milk', productId: 4010, modifierId: 4500, isActive: true,"
                    + " product: {id: 4010, name: 'Oat milk', productType: REGULAR, price: 0.5}}]}").getAsJsonObject(), 5001);
            flow.backend.store().get("products", 4002, 5001).add("modiferAssociations",
                    JsonParser.parseString("[{id: 4600, modifierId: 4500, productId: 4002}]"));
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            // the add-ons are offered as the latte is added; none is taken then
            AppFlow.clickText(shown(register, unnamed.ModifierDialogFragment.class), register.getString(R.string.Save));
            // Waits for the first add-on dialog to close, so the later shown() call finds the one
            // the editor opens, not this one.
            gone(register, unnamed.ModifierDialogFragment.class);
            waitFor("the latte on the order", () -> orderItems(register).contains("Latte"));
            tapOrderItem(register, "Latte");
            editor(register).findViewById(R.id.edit_order_item_addons_layout).performClick();
            AppFlow.idle();
            // The same dialog class, now opened from the line editor's add-ons row.
            View addons = shown(register, unnamed.ModifierDialogFragment.class);
            AppFlow.clickRow(addons, R.id.item_select_modifiers_recyclerview, "Oat milk");
            AppFlow.clickText(addons, register.getString(R.string.Save));
            // The add-on choice reaches the line only when the editor itself is saved.
            AppFlow.clickText(shown(register, unnamed.OrderItemEditFragment.class), register.getString(R.string.Save));
            // $4.60 is the latte's $3.75 plus the $0.50 add-on, $4.25, with tax.
            waitFor("the oat milk on the order", () -> orderItems(register).contains("Oat milk") && footer(register).contains("Total\n$4.60"));
            // addOns is stringified whether it is an array or an object, so a substring match is
            // enough.
            saveAndWaitForLine(flow, register, "Latte", l -> String.valueOf(l.get("addOns")).contains("Oat milk"));
        }
    }

    @Test
    public void aServiceIsBookedWithItsProviderAndTimeAndRetimedFromItsLine() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Store db = flow.backend.store();
            // A service priced $30 per hour; the time entered becomes the line's quantity in
            // hours.
            db.put("products", JsonParser.parseString("{id: 4020, name: Haircut, categoryId: 3001, productCategoryId: 3001, productType: SERVICE,"
                    + " price: 30, displayStatus: 0, productUnits: {unitType: HOUR}}").getAsJsonObject(), 5001);
            // A second employee, 7002, who offers the haircut; it gets the role object of role
            // 1002 and is stored, and employee 7001 is given the service too, so a provider must
            // be picked.
            JsonObject stylist = JsonParser.parseString("{id: 7002, userFirstName: Casey, userLastName: Stylist, _pin: '222222', isActive: 1,"
                    + " merchantStoreAccess: [{id: 7102, roleId: 1002, isDefault: 1, offeredServices: [{serviceId: 4020}]}]}").getAsJsonObject();
            stylist.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().add("role", db.get("roles", 1002, 5001));
            db.put("employees", stylist, 5001);
            db.get("employees", 7001, 5001).getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject()
                    .add("offeredServices", JsonParser.parseString("[{serviceId: 4020}]"));
            RegisterActivity register = register(flow);
            tapMenu(register, "Haircut");
            AppFlow.clickRow(shown(register, com.talnorio.androidclient.ui.menu.EditServiceUserFragment.class), R.id.select_service_user_recycler_view, "Casey Stylist");
            View time = shown(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class);
            // 1 hour and 30 minutes of a $30-an-hour service gives $45.00, as checked below.
            typeInto(time.findViewById(R.id.edit_service_time_hours), "1");
            typeInto(time.findViewById(R.id.edit_service_time_minutes), "3", "0");
            time.findViewById(R.id.edit_service_time_done).performClick();
            AppFlow.idle();
            waitFor("an hour and a half of haircut", () -> orderItems(register).contains("Haircut") && orderItems(register).contains("$45.00"));
            gone(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class);
            tapOrderItem(register, "Haircut");
            editor(register).findViewById(R.id.edit_order_item_service_time_layout).performClick();
            AppFlow.idle();
            View retime = shown(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class);
            // "delete" clears each field's old value first: hours becomes 2 and minutes empty, so
            // 2 × $30 = $60.00.
            typeInto(retime.findViewById(R.id.edit_service_time_hours), "delete", "2");
            typeInto(retime.findViewById(R.id.edit_service_time_minutes), "delete", "delete");
            retime.findViewById(R.id.edit_service_time_done).performClick();
            AppFlow.idle();
            AppFlow.clickText(shown(register, unnamed.OrderItemEditFragment.class), register.getString(R.string.Save));
            waitFor("two hours of haircut", () -> orderItems(register).contains("$60.00"));
            // The saved line keeps provider 7002, and its quantity is 2 hours.
            saveAndWaitForLine(flow, register, "Haircut", l -> Store.lng(l, "serviceProviderId") == 7002
                    && l.get("quantity").getAsBigDecimal().compareTo(new java.math.BigDecimal(2)) == 0);
        }
    }

    @Test
    public void aServiceTimedInMinutesKeepsItsTimeWhenItsLineIsRetimed() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A service priced $0.50 per minute, so the time entered becomes a quantity in
            // minutes.
            flow.backend.store().put("products", JsonParser.parseString("{id: 4021, name: Massage, categoryId: 3001, productCategoryId: 3001, productType: SERVICE,"
                    + " price: 0.5, displayStatus: 0, productUnits: {unitType: MINUTE}}").getAsJsonObject(), 5001);
            RegisterActivity register = register(flow);
            tapMenu(register, "Massage");
            View time = shown(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class);
            typeInto(time.findViewById(R.id.edit_service_time_hours), "1");
            typeInto(time.findViewById(R.id.edit_service_time_minutes), "3", "0");
            time.findViewById(R.id.edit_service_time_done).performClick();
            AppFlow.idle();
            // 1 hour 30 minutes is 90 minutes, and 90 × $0.50 = $45.00.
            waitFor("ninety minutes of massage", () -> orderItems(register).contains("$45.00"));
            gone(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class);
            tapOrderItem(register, "Massage");
            editor(register).findViewById(R.id.edit_order_item_service_time_layout).performClick();
            AppFlow.idle();
            // Done is pressed without typing, so the retimed line must keep its 90 minutes rather
            // than reading the fields as hours.
            shown(register, com.talnorio.androidclient.ui.menu.EditServiceTimeFragment.class).findViewById(R.id.edit_service_time_done).performClick();
            AppFlow.idle();
            AppFlow.clickText(shown(register, unnamed.OrderItemEditFragment.class), register.getString(R.string.Save));
            saveAndWaitForLine(flow, register, "Massage", l -> l.get("quantity").getAsBigDecimal().compareTo(new java.math.BigDecimal(90)) == 0);
        }
    }

    @Test
    public void aVariableDiscountOnTheOrderTakesTheAmountEntered() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A zero-valued variable discount makes its amount editor open for typing.
            RegisterActivity register = latteWithTheManagerDiscount(flow, "0");
            View amount = shown(register, unnamed.EditOrderDiscountFragment.class);
            // The digits are read in cents, so "1","0","0" is $1.00.
            typeInto(amount.findViewById(R.id.edit_order_discount_currency), "1", "0", "0");
            AppFlow.clickText(amount, register.getString(R.string.Save));
            // $3.75 less $1.00 is $2.75, which with tax gives $2.98.
            waitForFooter(register, "a dollar off the order", "Discount\n($1.00)", "Total\n$2.98");
            AppFlow.click(register, R.id.order_save_button);
            // Exactly one stored order may carry the Manager discount and the $2.98 amount.
            waitFor("the saved order discount", () -> flow.backend.store().list("orders", 5001, o -> String.valueOf(o.get("orderDiscounts")).contains("Manager")
                    && o.get("orderAmount").getAsBigDecimal().compareTo(new java.math.BigDecimal("2.98")) == 0).size() == 1);
        }
    }

    /** A variable discount with a value of its own, saved in its editor without typing, keeps that value. */
    @Test
    public void aVariableDiscountSavedUntouchedKeepsItsValue() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = latteWithTheManagerDiscount(flow, "1.5");
            AppFlow.clickText(shown(register, unnamed.EditOrderDiscountFragment.class), register.getString(R.string.Save));
            waitForFooter(register, "the discount's own value off the order", "Discount\n($1.50)");
        }
    }

    /** Puts a variable order discount, Manager, worth the given value; adds a Latte and picks the discount on the register. */
    static RegisterActivity latteWithTheManagerDiscount(AppFlow flow, String value) throws Exception {
        // The value is concatenated into the JSON as a bare number, so it must be numeric text
        // such as "0" or "1.5"; type C with isVariable 1 is a variable amount discount.
        flow.backend.store().put("discounts", JsonParser.parseString("{discountName: Manager, discountCode: MGR, discountType: C,"
                + " discountCategory: Discount, redemptionValue: " + value + ", isActive: 1, isAutomatic: 0, isVariable: 1, isCombinable: 1,"
                + " redemptionAllCategory: 1, purchaseAllCategory: 1, requireAdminApproval: 0}").getAsJsonObject(), 5001);
        RegisterActivity register = register(flow);
        tapMenu(register, "Latte");
        // Switches the menu to the discounts tab, where tapMenu finds discount tiles by name just
        // as it finds products.
        AppFlow.click(register, R.id.fragment_menu_tab_discounts_view);
        tapMenu(register, "Manager");
        return register;
    }
}
