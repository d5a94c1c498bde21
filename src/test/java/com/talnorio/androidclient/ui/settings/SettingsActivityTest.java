/*
 * Exercises the settings screen opened from Home's Back office, mostly in landscape, where the
 * pane sits beside the section list. pane() fetches the pane fragment's view, and row() lays out
 * its recycler view whole and finds a row by exact text. The tests click rows and switches, or
 * fill editors shown as a NavDialogFragment, then poll the backend until the change is stored.
 * They also check that the app's merchant data or employee preferences read it. Polls for a list
 * row catch the AssertionError from row() and retry until the row appears.
 */
package com.talnorio.androidclient.ui.settings;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static unnamed.PrintingFlow.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.AmountEditText;
import com.talnorio.androidclient.ui.keyboard.PercentEditText;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.NavDialogFragment;
import unnamed.OrderPaymentState;

/** The settings, opened from Back office > Settings: each change kept on the server and read back by the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aGeneralSettingIsKeptOnTheServer() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Landscape is set before the screen opens, so the pane is shown beside the section
            // list.
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            View row = row(pane(settings), settings.getString(R.string.LogoutAfterTransComplete));
            // The switch inside the row is clicked, not the row itself.
            row.findViewById(R.id.switch_data_view_switch).performClick();
            // The value is polled until the server's general settings hold 1 under
            // logoutAfterTransComplete.
            AppFlow.waitFor("the setting on the server", () -> "1".equals(serverSetting(flow, "logoutAfterTransComplete")));
            // The app's merchant data reads the setting as on.
            assertTrue(talnorio.getInstance().getAppComponent().getMerchantData().isLogoutAfterTransactionComplete());
        }
    }

    @Test
    public void theDefaultPaymentTypeIsChosenInPortraitAndKept() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // In portrait the choices are clicked one level at a time: General, Default payment
            // type, then Cash. Each is found in whatever pane is current once idle has run.
            RuntimeEnvironment.setQualifiers("port");
            FragmentActivity settings = settings(flow);
            for (String choice : new String[] {settings.getString(R.string.General), settings.getString(R.string.DefaultPaymentType), settings.getString(R.string.Cash)}) {
                row(pane(settings), choice).performClick();
                AppFlow.idle();
            }
            // The server keeps the tender as the TenderType ordinal, written as text, so Cash's
            // place in the enum sets the expected value.
            String cash = String.valueOf(OrderPaymentState.TenderType.Cash.ordinal());
            AppFlow.waitFor("the setting on the server", () -> cash.equals(serverSetting(flow, "defaultPaymentType")));
            assertEquals(OrderPaymentState.TenderType.Cash, talnorio.getInstance().getAppComponent().getMerchantData().getDefaultTenderType());
        }
    }

    @Test
    public void onlineOrderingIsSwitchedOnAndKept() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The feature is switched on before sign-in, and the Online orders row is then found
            // in the sections list.
            HomeFlow.feature(flow, "ONLINE_ORDERING");
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.OnlineOrders)).performClick();
            AppFlow.idle();
            row(pane(settings), settings.getString(R.string.OnlineOrdering)).findViewById(R.id.switch_data_view_switch).performClick();
            // Both must hold at once: the server's onlineOrderSettings flag and the app's copy of
            // it.
            AppFlow.waitFor("online ordering on the server and in the app", () -> HomeFlow.settings(flow).getAsJsonObject("onlineOrderSettings").get("onlineOrderEnabled").getAsBoolean()
                    && talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().isOnlineOrderEnabled());
        }
    }

    @Test
    public void aPersonalPreferenceIsKeptForTheEmployee() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            String skip = settings.getString(R.string.SkipEmployeeTransferPrompt);
            // Preferences is picked from the sections list, and its switch then in the pane.
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.Preferences)).performClick();
            AppFlow.idle();
            row(pane(settings), skip).findViewById(R.id.switch_data_view_switch).performClick();
            AppFlow.idle();
            // Checked right after idle, with no server poll: the preference is read from the
            // current employee in the app.
            assertTrue(talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserPreferences().isSkipEmployeeTransferPrompt());
        }
    }

    @Test
    public void aTaxIsAddedOnceItsNameIsGivenAndNew() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.Taxes)).performClick();
            AppFlow.idle();
            // Add opens the tax editor as a NavDialogFragment. Its views sit in the dialog's own
            // window, so that window's decor view is searched.
            pane(settings).findViewById(R.id.base_settings_action_add).performClick();
            AppFlow.idle();
            View editor = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            // Saving with no name gives TaxNameRequired, and the same editor is used for the next
            // tries.
            assertTrue(AppFlow.dialogText().contains(settings.getString(R.string.TaxNameRequired)));
            ((TextView) editor.findViewById(R.id.edit_tax_tax_name)).setText("Sales Tax");
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            // Sales Tax is refused with TaxNameExists.
            assertTrue(AppFlow.dialogText().contains(settings.getString(R.string.TaxNameExists)));

            ((TextView) editor.findViewById(R.id.edit_tax_tax_name)).setText("City Tax");
            // Digits are appended one at a time, as a keypad would. 2, 5, 0, 0, 0 end as a rate of
            // 2.5 on the server.
            PercentEditText rate = editor.findViewById(R.id.edit_wrapper_percent);
            for (char digit : "25000".toCharArray()) rate.appendDigit(String.valueOf(digit));
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            AppFlow.waitFor("the tax on the server", () -> !flow.backend.store().list("taxes", 5001, t -> "City Tax".equals(Store.str(t, "taxName"))).isEmpty());
            JsonObject tax = flow.backend.store().list("taxes", 5001, t -> "City Tax".equals(Store.str(t, "taxName"))).get(0);
            assertEquals(0, new BigDecimal("2.5").compareTo(Store.dec(tax, "taxRate")));
            // row() throws until the list shows City Tax, and the lambda turns that into false so
            // the wait keeps polling.
            AppFlow.waitFor("the tax in the list", () -> { try { row(pane(settings), "City Tax"); return true; } catch (AssertionError e) { return false; } });
        }
    }

    @Test
    public void aServiceChargeIsAddedOnceItIsNamed() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.ServiceCharges)).performClick();
            AppFlow.idle();
            pane(settings).findViewById(R.id.base_settings_action_add).performClick();
            AppFlow.idle();
            View editor = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            assertTrue(AppFlow.dialogText().contains(settings.getString(R.string.ServiceChargeNameRequired)));

            ((TextView) editor.findViewById(R.id.edit_service_charge_name)).setText("Large party");
            // the editor reads as a user reads it, and the channel picked by its text is the one kept
            assertNotNull(AppFlow.find(editor, "Percentage"));
            // The channel is picked by its label in the selector, and Back returns to the editor's
            // rows, where Online only is then shown.
            clickRow(editor, R.id.edit_service_charge_recycler_view, "Sales channel");
            clickRow(editor, R.id.selector_fragment_recycler_view, "Online only");
            AppFlow.clickText(editor, settings.getString(R.string.Back));
            assertNotNull(AppFlow.find(editor, "Online only"));
            // the fixed amount, picked as the selector shows it, reads the same on the Type row
            clickRow(editor, R.id.edit_service_charge_recycler_view, settings.getString(R.string.Type));
            // SCh_Type_1, formatted with the currency symbol, is the label the selector shows. The
            // Type row then reads Fixed amount.
            clickRow(editor, R.id.selector_fragment_recycler_view, settings.getString(R.string.SCh_Type_1, CurrencyFormatter.getCurrencySymbol()));
            AppFlow.clickText(editor, settings.getString(R.string.Back));
            assertNotNull(AppFlow.find(editor, "Fixed amount"));
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            // Online only is stored as channelType 2, and Fixed amount as gratuityType 1.
            AppFlow.waitFor("the service charge on the server", () -> !flow.backend.store().list("gratuities", 5001, g -> "Large party".equals(Store.str(g, "gratuityName"))
                    && "2".equals(Store.str(g, "channelType")) && "1".equals(Store.str(g, "gratuityType"))).isEmpty());
            AppFlow.waitFor("the service charge in the list", () -> { try { row(pane(settings), "Large party"); return true; } catch (AssertionError e) { return false; } });
        }
    }

    @Test
    public void aServiceChargeWhoseDeleteFailedIsKeptWhenSavedLater() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            // The seeded charge's id is kept, to read the same record back after the rename.
            long id = flow.backend.store().put("gratuities", JsonParser.parseString("{gratuityName: 'Large party', gratuityType: 0, gratuityRate: 5, channelType: 3, isActive: true}").getAsJsonObject(), 5001).get("id").getAsLong();
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.ServiceCharges)).performClick();
            row(pane(settings), "Large party").performClick();
            AppFlow.idle();
            View editor = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
            // The server URL is read before stopping, so the backend can start again on the port
            // written after its last colon.
            String url = unnamed.ServerEnvironment.getCustomServerUrl(flow.app);
            // the server is out of reach while the charge is deleted, and back when it is renamed
            flow.backend.stop();
            editor.findViewById(R.id.edit_service_charge_delete_button).performClick();
            AppFlow.idle();
            // The first positive button confirms the delete. The second dismisses the
            // SCh_ErrorSaveMessage dialog that the failed call brings up.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            AppFlow.waitFor("the failure", () -> AppFlow.dialogText().contains(settings.getString(R.string.SCh_ErrorSaveMessage)));
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            // The backend comes back on the same port before the rename is saved.
            flow.backend.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            ((TextView) editor.findViewById(R.id.edit_service_charge_name)).setText("Big party");
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            AppFlow.waitFor("the new name on the server", () -> "Big party".equals(Store.str(flow.backend.store().get("gratuities", id, 5001), "gratuityName")));
            // The failed delete leaves no mark: after the later save the record has the new name
            // and isDeleted is false.
            assertTrue(flow.backend.store().get("gratuities", id, 5001).toString(), !Store.bool(flow.backend.store().get("gratuities", id, 5001), "isDeleted"));
        }
    }

    @Test
    public void anOrderTypeIsAddedOnceItIsNamed() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.OrderTypes)).performClick();
            AppFlow.idle();
            pane(settings).findViewById(R.id.base_settings_action_add).performClick();
            AppFlow.idle();
            View untouched = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
            // a new type saved as it opened just closes
            AppFlow.clickText(untouched, settings.getString(R.string.Save));
            // Saving an untouched new type closes the editor with no message.
            assertNull(settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()));
            pane(settings).findViewById(R.id.base_settings_action_add).performClick();
            AppFlow.idle();
            View editor = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
            ((TextView) editor.findViewById(R.id.edit_order_type_name)).setText(" ");
            // A name of a lone space is refused with OrderTypeNameRequired.
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            assertTrue(AppFlow.dialogText().contains(settings.getString(R.string.OrderTypeNameRequired)));

            ((TextView) editor.findViewById(R.id.edit_order_type_name)).setText("Delivery");
            AppFlow.clickText(editor, settings.getString(R.string.Save));
            // Exactly one order type holds the quoted "Delivery" string, so a second save of the
            // same type would fail the count.
            AppFlow.waitFor("the order type on the server", () -> flow.backend.store().list("ordertypes", 5001, t -> t.toString().contains("\"Delivery\"")).size() == 1);
            AppFlow.waitFor("the order type in the list", () -> { try { row(pane(settings), "Delivery"); return true; } catch (AssertionError e) { return false; } });
        }
    }

    /** Require customer switched on for Take Out, then discarded on cancel: the type opens again with it off. */
    @Test
    public void anOrderTypeChangeDiscardedOnCancelIsUndone() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(settings.findViewById(R.id.settings_sections_layout), settings.getString(R.string.OrderTypes)).performClick();
            row(pane(settings), "Take Out").performClick();
            AppFlow.idle();
            requireCustomer(settings).performClick();
            AppFlow.idle();
            AppFlow.clickText(orderTypeEditor(settings), settings.getString(R.string.Cancel));
            // Cancel asks for confirmation, and the positive button discards the change.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            // Polled until the editor is gone, so the reopened editor is a new one built from the
            // stored type.
            AppFlow.waitFor("the editor to close", () -> settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName()) == null);
            row(pane(settings), "Take Out").performClick();
            AppFlow.idle();
            org.junit.Assert.assertFalse(requireCustomer(settings).isChecked());
        }
    }

    private static View orderTypeEditor(FragmentActivity settings) {
        // The editor's views sit in the dialog's own window, not in the activity's view tree.
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(NavDialogFragment.class.getSimpleName())).getDialog().getWindow().getDecorView();
    }

    /** The Require customer switch of the open order type editor. */
    private static android.widget.CompoundButton requireCustomer(FragmentActivity settings) {
        RecyclerView list = orderTypeEditor(settings).findViewById(R.id.edit_order_type_recycler_view);
        // Laid out whole, so the Require customer row exists even below a screen's height. The
        // switch is then found in the parent of that row's label.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 20000);
        return ((View) AppFlow.find(list, settings.getString(R.string.RequireCustomer)).getParent()).findViewById(R.id.switch_data_view_switch);
    }

    @Test
    public void aStatementDayLeftAtZeroIsKeptAsTheFirstOfTheMonth() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "CUSTOMERS");
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            // With the customers feature on, the pane offers House account, and clicking it opens
            // that section.
            row(pane(settings), settings.getString(R.string.HouseAccount)).performClick();
            AppFlow.idle();
            View day = row(pane(settings), settings.getString(R.string.StoreCreditStatementDay));
            // The statement day field is the first child of the row's edit container.
            AmountEditText field = (AmountEditText) ((ViewGroup) day.findViewById(R.id.custom_edit_text_container)).getChildAt(0);
            // Focus must be taken for the deletes to edit the field.
            assertTrue(field.requestFocus());
            // Three deletes clear the field. Losing focus then sets it to 1, as the assertion
            // below shows.
            for (int i = 0; i < 3; i++) field.deleteLastDigit();
            field.clearFocus();
            AppFlow.idle();
            assertEquals(1, field.getAmount().intValue());
            // The server keeps the 1 under SC_NOTIFY_DAY_MONTH.
            AppFlow.waitFor("the statement day on the server", () -> "1".equals(serverSetting(flow, "SC_NOTIFY_DAY_MONTH")));
        }
    }

    @Test
    public void coursingIsSwitchedOnForThisDeviceAndOffersHoldAndFire() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "RESTAURANT_PREMIUM");
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(pane(settings), settings.getString(R.string.Coursing)).performClick();
            AppFlow.idle();
            row(pane(settings), settings.getString(R.string.EnableCoursing)).findViewById(R.id.switch_data_view_switch).performClick();
            AppFlow.waitFor("coursing on the server", () -> "1".equals(serverSetting(flow, "enableCoursing")));
            assertTrue(talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing());
            // row() throws if the hold-and-fire option is missing, so this line checks that it is
            // offered once coursing is on.
            row(pane(settings), settings.getString(R.string.AllowHoldAndFireCourses));
        }
    }

    @Test
    public void aBundleAndAModifierSettingAreKept() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "BASIC_PRODUCTS");
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(pane(settings), settings.getString(R.string.BundleAndAssembly)).performClick();
            AppFlow.idle();
            row(pane(settings), settings.getString(R.string.DisplaySavings)).findViewById(R.id.switch_data_view_switch).performClick();
            AppFlow.waitFor("the bundle setting on the server", () -> "1".equals(serverSetting(flow, "registerShowBundleSavings")));
            assertTrue(talnorio.getInstance().getAppComponent().getMerchantData().isRegisterShowBundleSavings());
            // Back returns to the previous pane, where the Modifiers row is found next.
            settings.onBackPressed();
            AppFlow.idle();
            row(pane(settings), settings.getString(R.string.Modifiers)).performClick();
            AppFlow.idle();
            row(pane(settings), settings.getString(R.string.DisplayShowAllModifiers)).findViewById(R.id.switch_data_view_switch).performClick();
            AppFlow.waitFor("the modifier setting on the server", () -> "1".equals(serverSetting(flow, "displayShowAllModifiers")));
            assertTrue(talnorio.getInstance().getAppComponent().getMerchantData().isDisplayShowAllModifiers());
        }
    }

    /** Payment: a card reader chosen in Settings > General > Card reader is kept on the server for this device and read by the app. */
    @Test
    public void aCardReaderIsChosenAndKeptForTheDevice() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RuntimeEnvironment.setQualifiers("land");
            FragmentActivity settings = settings(flow);
            row(pane(settings), settings.getString(R.string.CardReader)).performClick();
            AppFlow.idle();
            // The reader is picked by its row text and kept on the server under cardReader.
            row(pane(settings), "iCMP").performClick();
            AppFlow.waitFor("the reader on the server", () -> "iCMP".equals(serverSetting(flow, "cardReader")));
            assertTrue(talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderICMP());
        }
    }

    /** Receipts: item details switched off in Settings > General leave the items off the printed receipt, the total stays. */
    @Test
    public void aReceiptWithoutItemDetailsPrintsOnlyTheTotal() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            File paper = Files.createTempDirectory("printer-out").toFile();
            System.setProperty("printer.out", paper.getPath());
            flow.backend.store().put("printers", JsonParser.parseString("{printerName: Front, modelName: SP700, ipAddress: localhost,"
                    + " macAddress: '00:00:00:00:00:02', allCategory: true, defaultReceiptPrinter: true}").getAsJsonObject(), 5001);
            RuntimeEnvironment.setQualifiers("land");
            Activity home = HomeFlow.home(flow);
            // Settings is opened from this Home, so the register can be opened from the same Home
            // afterwards.
            FragmentActivity settings = settings(flow, home);
            row(pane(settings), settings.getString(R.string.ShowItemDetailsPaymentReceipt)).findViewById(R.id.switch_data_view_switch).performClick();
            // One click turns item details off, stored as 0.
            AppFlow.waitFor("the setting on the server", () -> "0".equals(serverSetting(flow, "showItemDetailsOnReceipts")));

            RegisterActivity register = RegisterFlow.register(flow, home);
            RegisterFlow.tapMenu(register, "Latte");
            RegisterFlow.tapPay(register);
            PaymentActivity pay = flow.next(PaymentActivity.class);
            AppFlow.click(pay, R.id.payment_selection_type_cash_button);
            AppFlow.click(pay, R.id.payment_selection_pay_button);
            AppFlow.waitFor("the receipt options", () -> pay.findViewById(R.id.receipt_options_print_button) != null);
            AppFlow.click(pay, R.id.receipt_options_print_button);
            // Waits for the [cut] text in the printer output before the receipt is checked.
            AppFlow.waitFor("the printed receipt", () -> printed(paper).contains("[cut]"));
            // (?s) lets .* cross lines. A Total line with spaces and $4.06 must appear, and Latte
            // must not appear anywhere.
            assertTrue(printed(paper), printed(paper).matches("(?s).*Total +\\$4\\.06\n.*") && !printed(paper).contains("Latte"));
        }
    }

    /** Signs the owner in and opens Settings from Back office. */
    static FragmentActivity settings(AppFlow flow) throws Exception {
        // Signs the owner in through HomeFlow.home, then reuses the Home it returns.
        return settings(flow, HomeFlow.home(flow));
    }

    /** Opens Settings from Home's Back office. */
    public static FragmentActivity settings(AppFlow flow, Activity home) {
        HomeFlow.backOffice(flow, home, R.string.Settings);
        // The next activity started must be SettingsActivity.
        return flow.next(SettingsActivity.class);
    }

    /** The view of the pane beside the section list. */
    static View pane(FragmentActivity settings) {
        // Idles first, so a pending fragment change has landed before the pane is looked up, and
        // callers need not idle before calling it.
        AppFlow.idle();
        Fragment pane = settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragments_layout);
        assertNotNull("no settings pane", pane);
        return pane.getView();
    }

    /** The row of the pane's list that shows the text, with the list laid out whole. */
    static View row(View pane, String text) {
        // Laid out at 1280 by 20000 so every row is attached. A row matches when any text inside
        // it equals the given text, and the row returned is the list's direct child.
        RecyclerView list = pane.findViewById(R.id.base_settings_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the string with the view's CharSequence by characters alone, so
        // styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The value of one of the store's general settings on the server. */
    static String serverSetting(AppFlow flow, String name) {
        // Reads the server's settings on each call. The first entry whose paramName matches gives
        // its paramValue, and null when none does, which keeps a waitFor polling.
        for (JsonObject s : Store.objects(HomeFlow.settings(flow).getAsJsonArray("generalSettings"))) {
            if (name.equals(Store.str(s, "paramName"))) return Store.str(s, "paramValue");
        }
        return null;
    }
}
