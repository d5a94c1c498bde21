/*
 * Tests the Employees screen reached from Back office, and the Timesheets and Profile items next
 * to it, by tapping through dialogs and lists under Robolectric and then reading what the server's
 * store holds for the seed merchant. Each test first puts any setup rows in the store: employees,
 * roles, service products, time sheets or premium features. Then employees, timeSheets or HomeFlow
 * reach the screen. Forms open as dialogs that replace one another, so dialog() is read again
 * after each step that may open or close one, and type, back, tapInRow, clickIn and pickOnNewRow
 * work their fields, header buttons, list rows and time wheels. Server writes are awaited with
 * waitFor, and AppFlow.callsEnded is called after steps that send requests, before later checks.
 */
package com.talnorio.androidclient.ui.employee;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.model.report.TimeSheetReportItemData;
import com.talnorio.androidclient.ui.register.RegisterFlow;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourFormatPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelMinutePicker;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Employees, from the back office: the list, adding one with a role, a PIN in use, deleting. */
@RunWith(RobolectricTestRunner.class)
public class EmployeesActivityTest {

    /**
     * Grants EMPLOYEES, signs the owner in, opens Back office > Employees and calls callsEnded, so
     * callers may seed only data that must exist before sign-in.
     */
    static Activity employees(AppFlow flow) throws Exception {
        HomeFlow.feature(flow, "EMPLOYEES");
        Activity home = HomeFlow.home(flow);
        HomeFlow.backOffice(flow, home, R.string.Employees);
        Activity employees = flow.next(EmployeesActivity.class);
        AppFlow.callsEnded();
        return employees;
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        // ShadowDialog.getLatestDialog gives the dialog created last; the assertion fails the test
        // when there is none or it was dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The decor view is returned so that findViewById searches the whole dialog window.
        return dialog.getWindow().getDecorView();
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static List<JsonObject> stored(AppFlow flow) {
        // The filter accepts every row, so this is every employee the seed merchant has; tests
        // count these rows to see whether a save or delete reached the server.
        return flow.backend.store().list("employees", 5001, o -> true);
    }

    /** Opens a new employee's form, fills it in with the Cashier role and the given PIN, and saves; returns the form. */
    static View addEmployee(Activity employees, String first, String number, String pin) {
        ((ViewGroup) employees.findViewById(R.id.nav_header_right_action_layout)).getChildAt(0).performClick();
        // idle runs the posted work so the new employee's dialog is showing before dialog() reads
        // it.
        AppFlow.idle();
        View form = dialog();
        type(form, R.id.employee_firstname_edit, first);
        type(form, R.id.employee_lastname_edit, "Clerk");
        type(form, R.id.employee_id_edit, number);
        form.findViewById(R.id.employee_roles_layout).performClick();
        // The roles row opens a picker in a new dialog, so the following dialog() calls return the
        // picker and not the form.
        AppFlow.idle();
        clickRow(dialog(), R.id.select_user_roles_recycler_view, "Cashier");
        ((ViewGroup) dialog().findViewById(R.id.select_user_roles_header).findViewById(R.id.nav_header_left_action_layout)).getChildAt(0).performClick();
        // Pressing the picker header's left action closes the picker, so the form is read again as
        // the latest dialog.
        AppFlow.idle();
        form = dialog();
        form.findViewById(R.id.employee_digit_pin_edit).performClick();
        type(form, R.id.employee_digit_pin_edit, pin);
        type(form, R.id.employee_confirm_pin_edit, pin);
        // The form is returned so callers can fix fields and press Save again on the same dialog.
        clickText(form, employees.getString(R.string.Save));
        return form;
    }

    @Test
    public void addAnEmployeeWithARoleThenDeleteIt() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            clickRow(employees, R.id.employees_recycler_view, "Alex Owner");
            AppFlow.idle();
            ((ViewGroup) dialog().findViewById(R.id.nav_header_left_action_layout)).getChildAt(0).performClick();
            AppFlow.idle();

            addEmployee(employees, "Sam", "12", "4321");
            // Two rows are the owner plus Sam; get(1) takes Sam on the basis that the store lists
            // rows in the order they were put.
            waitFor("the employee saved", () -> stored(flow).size() == 2);
            JsonObject sam = stored(flow).get(1);
            assertEquals("Sam", sam.get("userFirstName").getAsString());
            // 1002 is the role id the test expects for the Cashier row picked in addEmployee.
            assertEquals(1002, sam.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().get("roleId").getAsLong());
            AppFlow.callsEnded();
            clickRow(employees, R.id.employees_recycler_view, "Sam Clerk");

            dialog().findViewById(R.id.employee_delete_button).performClick();
            AppFlow.idle();
            // Delete asks for confirmation; BUTTON_POSITIVE confirms it, and the count falling
            // back to one shows the delete reached the server.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            waitFor("the employee deleted", () -> stored(flow).size() == 1);
        }
    }

    /**
     * The new employee's form checks what is typed, and the server what is in use: no first name,
     * PINs that don't match, an employee number or a PIN in use each show the app's message, and
     * nothing is saved.
     */
    @Test
    public void theFormsChecksShowTheAppsMessages() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            // The empty first name is refused by the form itself with no request, so the message
            // is read at once without waitFor.
            View form = addEmployee(employees, "", "1", "123456");
            assertTrue(AppFlow.dialogText().contains(employees.getString(R.string.EmployeeNoFirstNameMessage)));
            type(form, R.id.employee_firstname_edit, "Pat");
            type(form, R.id.employee_confirm_pin_edit, "123457");
            clickText(form, employees.getString(R.string.Save));
            // The mismatched confirmation is also refused at once; the PIN is then made to match,
            // so the next save reaches the server.
            assertTrue(AppFlow.dialogText().contains(employees.getString(R.string.EmployeePinNotMatchMessage)));
            type(form, R.id.employee_confirm_pin_edit, "123456");
            clickText(form, employees.getString(R.string.Save));
            // The number '1' is refused by the server first; only after the number becomes '13' is
            // the PIN '123456' refused, so the test needs both values already in use in the seed
            // data.
            waitFor("the number's message", () -> AppFlow.dialogText().contains(employees.getString(R.string.AddEmployeeNumberExistsMessage)));
            AppFlow.callsEnded();
            type(form, R.id.employee_id_edit, "13");
            clickText(form, employees.getString(R.string.Save));
            waitFor("the PIN's message", () -> AppFlow.dialogText().contains(employees.getString(R.string.AddEmployeePinExistsMessage)));
            AppFlow.callsEnded();
            // Still one employee, so none of the four saves added a row.
            assertEquals(1, stored(flow).size());
        }
    }

    /** An employee with two roles needs a PIN of six digits: a shorter one shows the app's message, and nothing is saved. */
    @Test
    public void anEmployeeWithTwoRolesNeedsASixDigitPin() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // A second role, Server, is stored so the picker offers two roles; its permission
            // string is used as it stands.
            flow.backend.store().put("roles", JsonParser.parseString("{name: Server, rolePermissions: '100100000000000000000000000000000'}").getAsJsonObject(), 5001);
            Activity employees = employees(flow);
            ((ViewGroup) employees.findViewById(R.id.nav_header_right_action_layout)).getChildAt(0).performClick();
            AppFlow.idle();
            View form = dialog();
            type(form, R.id.employee_firstname_edit, "Sam");
            type(form, R.id.employee_lastname_edit, "Clerk");
            type(form, R.id.employee_id_edit, "12");
            form.findViewById(R.id.employee_roles_layout).performClick();
            AppFlow.idle();
            clickRow(dialog(), R.id.select_user_roles_recycler_view, "Cashier");
            clickRow(dialog(), R.id.select_user_roles_recycler_view, "Server");
            ((ViewGroup) dialog().findViewById(R.id.select_user_roles_header).findViewById(R.id.nav_header_left_action_layout)).getChildAt(0).performClick();
            AppFlow.idle();
            form = dialog();
            form.findViewById(R.id.employee_digit_pin_edit).performClick();
            type(form, R.id.employee_digit_pin_edit, "4321");
            type(form, R.id.employee_confirm_pin_edit, "4321");
            clickText(form, employees.getString(R.string.Save));
            // The message shows at once with no request; with one role, the four-digit PIN 4321
            // saves in addAnEmployeeWithARoleThenDeleteIt.
            assertTrue(AppFlow.dialogText().contains(employees.getString(R.string.ErrorEmployeeWithMultiRolesMustHave6DigitPIN)));
            AppFlow.callsEnded();
            assertEquals(1, stored(flow).size());
        }
    }

    /** An employee deactivated from the list: saved inactive on the server, and their PIN no longer signs in and leaves the PIN pad usable. */
    @Test
    public void aDeactivatedEmployeeCannotSignIn() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject casey = JsonParser.parseString("{id: 7002, userFirstName: Casey, userLastName: Cashier, employeeNumber: '2', _pin: '222222',"
                    + " isActive: 1, merchantStoreAccess: [{id: 7102, roleId: 1002, isDefault: 1}]}").getAsJsonObject();
            // The role object stored under id 1002 is copied into Casey's access entry, so the
            // employee row carries its role in full.
            casey.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().add("role", flow.backend.store().get("roles", 1002, 5001));
            flow.backend.store().put("employees", casey, 5001);
            HomeFlow.feature(flow, "EMPLOYEES");
            Activity home = HomeFlow.home(flow);
            HomeFlow.backOffice(flow, home, R.string.Employees);
            Activity employees = flow.next(EmployeesActivity.class);
            AppFlow.callsEnded();
            clickRow(employees, R.id.employees_recycler_view, "Casey Cashier");
            View form = dialog();
            form.findViewById(R.id.edit_employee_active_switch).performClick();
            clickText(form, employees.getString(R.string.Save));
            // The server row's isActive turning 0 shows that the switch's change was saved.
            waitFor("the employee inactive on the server", () -> flow.backend.store().get("employees", 7002, 5001).get("isActive").getAsInt() == 0);
            AppFlow.callsEnded();

            // Logging out from the Home kept since sign-in leads to the PIN screen, where Casey's
            // PIN is tried.
            AppFlow.click(home, R.id.home_logout);
            Activity pin = flow.next(PinLoginActivity.class);
            AppFlow.callsEnded();
            AppFlow.enterPin(pin, "222222");
            AppFlow.click(pin, R.id.calc_signin);
            waitFor("the app's message", () -> AppFlow.dialogText().contains(pin.getString(R.string.ErrorInactiveUserLoginIn)));
            // the pad is left usable for the next employee
            assertEquals(0, pin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /** Without employee management a store has at most six employees: adding a seventh shows the app's message. */
    @Test
    public void aSeventhEmployeeNeedsEmployeeManagement() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // the store's plan has employee management off (it is on unless the plan says otherwise)
            HomeFlow.feature(flow, "EMPLOYEE_MGMT").addProperty("isActive", false);
            // i runs from 2 to 6, adding five clerks; for i = 2 this gives last name '2', number
            // '12' and PIN '21111'. With the seed owner that makes six employees.
            for (int i = 2; i <= 6; i++) {
                JsonObject clerk = JsonParser.parseString("{userFirstName: Clerk, userLastName: '" + i + "', employeeNumber: '" + (10 + i) + "', _pin: '" + i + "1111',"
                        + " isActive: 1, merchantStoreAccess: [{roleId: 1002, isDefault: 1}]}").getAsJsonObject();
                clerk.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().add("role", flow.backend.store().get("roles", 1002, 5001));
                flow.backend.store().put("employees", clerk, 5001);
            }
            Activity employees = employees(flow);
            ((ViewGroup) employees.findViewById(R.id.nav_header_right_action_layout)).getChildAt(0).performClick();
            // The add button alone raises the message; no form opens first.
            waitFor("the app's message", () -> AppFlow.dialogText().contains(employees.getString(R.string.MaxEmployeesReached)));
        }
    }

    @Test
    public void theRolesTabListsTheStoresRoles() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            com.google.android.material.tabs.TabLayout tabs = employees.findViewById(R.id.employees_tab);
            // Tab index 1 is selected and idle lets the roles list fill before its Cashier row is
            // tapped.
            tabs.getTabAt(1).select();
            AppFlow.idle();
            clickRow(employees, R.id.roles_recycler_view, "Cashier");
        }
    }

    @Test
    public void anEmployeesWageForARoleIsSet() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            clickRow(employees, R.id.employees_recycler_view, "Alex Owner");
            dialog().findViewById(R.id.employee_roles_layout).performClick();
            AppFlow.idle();
            // The Admin row's edit button opens the role's own form in a new dialog.
            tapInRow(dialog().findViewById(R.id.select_user_roles_recycler_view), R.id.select_user_role_item_name_text, "Admin", R.id.select_user_role_item_edit_button);
            View role = dialog();
            // Focusing the hourly rate shows the app's keypad, whose keys are found by tags such
            // as "delete" and "2".
            role.findViewById(R.id.edit_user_role_hourly_rate_edit).requestFocus();
            AppFlow.idle();
            // Four deletes clear the field and the keys 2, 5, 0, 0 are entered; the server must
            // then hold a rate of 25, so the test expects "2500" on the pad to mean 25.
            for (int i = 0; i < 4; i++) role.findViewWithTag("delete").performClick();
            for (String key : new String[] {"2", "5", "0", "0"}) role.findViewWithTag(key).performClick();
            // Backing out of the role form and then the picker returns to the employee form, whose
            // Save sends the wage with the employee.
            back(role, R.id.edit_user_role_header);
            back(dialog(), R.id.select_user_roles_header);
            clickText(dialog(), employees.getString(R.string.Save));
            waitFor("the wage on the server", () -> {
                JsonObject access = flow.backend.store().get("employees", 7001, 5001).getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject();
                // The has() checks keep the poll returning false, not throwing, while the wage has
                // not been written; compareTo treats 25 and 25.00 as equal.
                return access.has("wage") && access.getAsJsonObject("wage").has("regularRate")
                        && new java.math.BigDecimal("25").compareTo(access.getAsJsonObject("wage").get("regularRate").getAsBigDecimal()) == 0;
            });
        }
    }

    /** Taps the view with the given id in the list's row whose named view shows the text. */
    static void tapInRow(RecyclerView list, int nameId, String name, int id) {
        // Rows exist only after layout, so the list is measured and laid out by hand before its
        // children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without the name view are skipped, and contentEquals compares against the
            // CharSequence the TextView holds.
            if (row.findViewById(nameId) != null && name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
                row.findViewById(id).performClick();
                AppFlow.idle();
                return;
            }
        }
        // When no row matches, the test fails and the message names the text it looked for.
        throw new AssertionError("no row shows " + name);
    }

    /**
     * A service the Admin role offers: picked from the store's services in the role's form and
     * saved with the employee's role on the server.
     */
    @Test
    public void aRoleOffersAServiceOfTheStore() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "SERVICES");
            // A service product named Haircut with id 4100 is stored so the role's services list
            // offers it.
            flow.backend.store().put("products", JsonParser.parseString("{id: 4100, name: Haircut, categoryId: 3001, productCategoryId: 3001,"
                    + " productType: SERVICE, price: 30, salesTax: false, skuNumber: HC, positionNumber: 9, displayStatus: 0}").getAsJsonObject(), 5001);
            offerHaircutAsAdmin(flow);
            // String.valueOf gives "null" while offeredServices is absent, so the poll keeps
            // waiting instead of throwing.
            waitFor("the service on the server", () -> String.valueOf(flow.backend.store().get("employees", 7001, 5001)
                    .getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().get("offeredServices")).contains("\"serviceId\":4100"));
        }
    }

    /** A service the Admin role once offered and the server holds as deleted, offered again: saved as not deleted. */
    @Test
    public void aDeletedServiceOfferedAgainIsSavedAsOffered() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "SERVICES");
            flow.backend.store().put("products", JsonParser.parseString("{id: 4100, name: Haircut, categoryId: 3001, productCategoryId: 3001,"
                    + " productType: SERVICE, price: 30, salesTax: false, skuNumber: HC, positionNumber: 9, displayStatus: 0}").getAsJsonObject(), 5001);
            // The Admin access entry starts with Haircut marked deleted, so ticking it again must
            // clear the flag.
            flow.backend.store().get("employees", 7001, 5001).getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject()
                    .add("offeredServices", JsonParser.parseString("[{baseServiceId: 9, serviceId: 4100, isDeleted: true}]"));
            offerHaircutAsAdmin(flow);
            // The expected text has isDeleted:false right after serviceId, so the match also
            // depends on the order of fields in the saved entry.
            waitFor("the service offered on the server", () -> String.valueOf(flow.backend.store().get("employees", 7001, 5001)
                    .getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().get("offeredServices")).contains("\"serviceId\":4100,\"isDeleted\":false"));
        }
    }

    /** Opens Alex Owner's Admin role, ticks the service Haircut in its form, goes back to the employee and saves. */
    static void offerHaircutAsAdmin(AppFlow flow) throws Exception {
        // employees(flow) grants the feature and signs in, so callers only seed data before
        // calling this.
        Activity employees = employees(flow);
        clickRow(employees, R.id.employees_recycler_view, "Alex Owner");
        dialog().findViewById(R.id.employee_roles_layout).performClick();
        AppFlow.idle();
        tapInRow(dialog().findViewById(R.id.select_user_roles_recycler_view), R.id.select_user_role_item_name_text, "Admin", R.id.select_user_role_item_edit_button);
        dialog().findViewById(R.id.edit_user_role_services_layout).performClick();
        AppFlow.idle();
        tapInRow(dialog().findViewById(R.id.edit_user_role_services_recycler_view), R.id.edit_user_role_services_data_view_name, "Haircut", R.id.edit_user_role_services_data_view_button);
        // Three backs close the services list, the role form and the role picker, the reverse of
        // the order they opened in, before Save sends the employee.
        back(dialog(), R.id.edit_user_role_services_fragment_header);
        back(dialog(), R.id.edit_user_role_header);
        back(dialog(), R.id.select_user_roles_header);
        clickText(dialog(), employees.getString(R.string.Save));
    }

    /** Back office > Timesheets: the store's time sheet lists each employee's entries. */
    @Test
    public void theTimeSheetListsTheEntries() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // The entry is stored before sign-in so that it is there for the report's first load;
            // an item count above zero shows a row arrived.
            storeAnEntryFromAnHourAgo(flow);
            RecyclerView report = timeSheets(flow);
            AppFlow.callsEnded();
            waitFor("the time sheet", () -> report.getAdapter() != null && report.getAdapter().getItemCount() > 0);
        }
    }

    /**
     * A time sheet corrected from Back office > Timesheets: the section's edit button, a clock-out
     * picked for the entry that lacks one, saved on the server and shown in the entry's row.
     */
    @Test
    public void aClockOutIsAddedToAnEntry() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject entry = JsonParser.parseString("{userId: 7001, roleId: 1001, userName: 'Alex Owner'}").getAsJsonObject();
            // Alex Owner's entry is clocked in one minute ago with no clock-out.
            entry.addProperty("clockInTime", backend.Store.date(System.currentTimeMillis() - 60_000, null));
            // put returns the stored object with its new id, which is kept to read this entry
            // back.
            long id = flow.backend.store().put("timesheets", entry, 5001).get("id").getAsLong();
            RecyclerView report = timeSheets(flow);
            waitFor("the time sheet", () -> RegisterFlow.texts(report).contains("Alex Owner"));
            AppFlow.callsEnded();
            // The section's edit button makes the rows editable; then the first tappable clock-out
            // view is tapped, and Done accepts whatever time the wheels already show.
            clickIn(report, R.id.timesheet_edit_image);
            clickIn(report, R.id.textView2);
            View picker = shadowOf(flow.app).getLatestPopupWindow().getContentView();
            picker.findViewById(R.id.popup_date_wheel_done_button).performClick();
            AppFlow.idle();
            waitFor("the clock-out saved", () -> backend.Store.has(flow.backend.store().get("timesheets", id, 5001), "clockOutTime"));
            AppFlow.callsEnded();
            // The saved value is converted with the app's own convertClockTime so it can be
            // compared with the row text in the same format.
            String saved = TimeSheetReportItemData.convertClockTime(backend.Store.str(flow.backend.store().get("timesheets", id, 5001), "clockOutTime"));
            clickIn(report, R.id.timesheet_done_button);
            // The newlines on both sides make the time match a whole line of the list's text.
            waitFor("the clock-out in the entry's row", () -> RegisterFlow.texts(report).contains("\n" + saved + "\n"));
            // One stored entry shows the clock-out updated the existing entry instead of adding
            // another.
            assertEquals(1, flow.backend.store().list("timesheets", 5001, t -> true).size());
        }
    }

    /**
     * A shift added on the time sheet's new row: its clock-in picked while the server is out of
     * reach, which the app says was not saved, its clock-out once the server is back, so the whole
     * shift is added at once; Done's Total counts its hours.
     */
    @Test
    public void aShiftAddedWholeCountsInTheTotal() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            storeAnEntryFromAnHourAgo(flow);
            RecyclerView report = timeSheets(flow);
            waitFor("the time sheet", () -> RegisterFlow.texts(report).contains("Alex Owner"));
            AppFlow.callsEnded();
            clickIn(report, R.id.timesheet_edit_image);
            // The port is read from the custom server URL before the server stops: the digits
            // after its last colon, so a URL ending ":8080" gives 8080, which start reuses so the
            // app's address stays valid.
            String url = unnamed.ServerEnvironment.getCustomServerUrl(flow.app);
            flow.backend.stop();
            // With the server stopped, the 9:00 clock-in cannot be saved, and the app shows
            // CheckInternetConnection.
            pickOnNewRow(flow, report, R.id.textView1, 9, 0);
            AppFlow.callsEnded();
            waitFor("word that the clock-in was not saved", () -> AppFlow.dialogText().contains(flow.app.getString(R.string.CheckInternetConnection)));
            flow.backend.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            pickOnNewRow(flow, report, R.id.textView2, 10, 30);
            // After the restart, picking a 10:30 clock-out saves the shift; exactly one entry has
            // clockOutTime, because the entry from an hour ago has none.
            waitFor("the shift saved", () -> flow.backend.store().list("timesheets", 5001, t -> backend.Store.has(t, "clockOutTime")).size() == 1);
            AppFlow.callsEnded();
            clickIn(report, R.id.timesheet_done_button);
            // 9:00 to 10:30 is 90 minutes, formatted with the app's formatMins, and the Total line
            // must match as whole lines.
            assertTrue(RegisterFlow.texts(report), RegisterFlow.texts(report).contains("Total\n" + TimeSheetReportItemData.formatMins(90) + "\n"));
        }
    }

    /** Puts an entry for Alex Owner clocked in an hour ago, or at the day's start when today is younger: the report shows today's. */
    static void storeAnEntryFromAnHourAgo(AppFlow flow) {
        JsonObject entry = JsonParser.parseString("{userId: 7001, roleId: 1001, userName: 'Alex Owner'}").getAsJsonObject();
        // Math.max keeps the clock-in within today: at 00:20 an hour back would be 23:20
        // yesterday, so midnight is used instead.
        long startOfToday = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        entry.addProperty("clockInTime", backend.Store.date(Math.max(System.currentTimeMillis() - 3_600_000, startOfToday), null));
        flow.backend.store().put("timesheets", entry, 5001);
    }

    /** Opens Back office > Timesheets and returns the report's list. */
    static RecyclerView timeSheets(AppFlow flow) throws Exception {
        HomeFlow.feature(flow, "EMPLOYEES");
        Activity home = HomeFlow.home(flow);
        HomeFlow.backOffice(flow, home, R.string.TimeSheets);
        // flow.next gives the ReportsActivity that Timesheets opens, and its report list is
        // returned.
        return flow.next(ReportsActivity.class).findViewById(R.id.base_report_recycler_view);
    }

    /** Taps the time with the given id on the list's last entry row, the new one, and picks hour:minute AM on the wheels. */
    static void pickOnNewRow(AppFlow flow, RecyclerView list, int time, int hour, int minute) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        View last = null;
        // Each pass that finds a tappable time view replaces last, so it ends on the last one, the
        // new row at the list's end; if none is found, last stays null and the tap throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(time);
            if (view != null && view.hasOnClickListeners()) last = view;
        }
        last.performClick();
        AppFlow.idle();
        View picker = shadowOf(flow.app).getLatestPopupWindow().getContentView();
        ((WheelHourPicker) picker.findViewById(R.id.wheel_hour)).setSelectedHour(hour);
        ((WheelMinutePicker) picker.findViewById(R.id.wheel_minute)).setSelectedMinute(minute);
        ((WheelHourFormatPicker) picker.findViewById(R.id.wheel_hourFormat)).setSelectedHourFormat(0);
        picker.findViewById(R.id.popup_date_wheel_done_button).performClick();
        AppFlow.idle();
    }

    /** Taps the first view in the list's rows with the given id that takes taps, as a finger does. */
    static void clickIn(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // isShown skips views hidden inside a row, and hasOnClickListeners skips views with
            // the same id that take no taps.
            if (view != null && view.isShown() && view.hasOnClickListeners()) {
                view.performClick();
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap in the list");
    }

    /**
     * Presses the back button in the given header of a dialog, then lets the close run.
     */
    static void back(View root, int header) {
        ((ViewGroup) root.findViewById(header).findViewById(R.id.nav_header_left_action_layout)).getChildAt(0).performClick();
        AppFlow.idle();
    }

    @Test
    public void theOwnerSetsTheWebPassword() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            clickRow(employees, R.id.employees_recycler_view, "Alex Owner");
            dialog().findViewById(R.id.employee_password_button).performClick();
            AppFlow.idle();
            View form = dialog();
            int[] fields = {R.id.edit_employee_password_old, R.id.edit_employee_password_new, R.id.edit_employee_password_new_confirm};
            String[] values = {"Password1", "Password2", "Password2"};
            // Each password field is a wrapper around an inner edit text; the values are old, new
            // and confirm, in that order.
            for (int i = 0; i < 3; i++) ((TextView) form.findViewById(fields[i]).findViewById(R.id.edit_password_edit_text)).setText(values[i]);
            // Save is searched for only inside the password header, since the employee form under
            // it has its own Save.
            clickText(form.findViewById(R.id.edit_employee_password_header), employees.getString(R.string.Save));
            // The server keeps the password in _pw, which must now be the new one.
            waitFor("the new password on the server", () -> "Password2".equals(flow.backend.store().get("employees", 7001, 5001).get("_pw").getAsString()));
        }
    }

    /** The password form's Show leaves the new password fields taking typed text from the keyboard. */
    @Test
    public void shownPasswordFieldsStillTakeTypedText() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity employees = employees(flow);
            clickRow(employees, R.id.employees_recycler_view, "Alex Owner");
            dialog().findViewById(R.id.employee_password_button).performClick();
            AppFlow.idle();
            View form = dialog();
            form.findViewById(R.id.employee_password_show_button).performClick();
            for (int field : new int[] {R.id.edit_employee_password_new, R.id.edit_employee_password_new_confirm}) {
                // onCheckIsTextEditor being true shows each field still takes keyboard input after
                // Show changes how it displays the text.
                assertTrue(form.findViewById(field).findViewById(R.id.edit_password_edit_text).onCheckIsTextEditor());
            }
        }
    }

    @Test
    public void aManagerEditsTheirOwnProfile() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject manager = JsonParser.parseString("{id: 1003, name: Manager, rolePermissions: '111111111111111101111111011111100', regularRate: 18}").getAsJsonObject();
            flow.backend.store().put("roles", manager, 5001);
            JsonObject sam = JsonParser.parseString("{id: 7003, userFirstName: Sam, userLastName: Lead, email: 'sam@example.com', employeeNumber: '3', _pin: '333333',"
                    + " isActive: 1, merchantStoreAccess: [{id: 7103, roleId: 1003, isDefault: 1}]}").getAsJsonObject();
            // A deep copy of the Manager role goes into Sam's access entry, so that entry and the
            // roles row are separate objects.
            sam.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().add("role", manager.deepCopy());
            flow.backend.store().put("employees", sam, 5001);

            Activity home = HomeFlow.home(flow);
            // The owner logs out, and PIN 333333 then signs Sam in to a new Home.
            AppFlow.click(home, R.id.home_logout);
            Activity pin = flow.next(PinLoginActivity.class);
            AppFlow.callsEnded();
            AppFlow.enterPin(pin, "333333");
            AppFlow.click(pin, R.id.calc_signin);
            home = flow.nextAmong(HomeActivity.class);
            // Profile in Back office opens Sam's own employee form as a dialog, with the first
            // name filled in and the roles row hidden.
            Activity office = HomeFlow.backOffice(flow, home, R.string.Profile);
            View form = dialog();
            assertEquals("Sam", ((TextView) form.findViewById(R.id.employee_firstname_edit)).getText().toString());
            assertEquals(View.GONE, form.findViewById(R.id.employee_roles_layout).getVisibility());
            type(form, R.id.employee_mobile_phone_edit, "5550177");
            clickText(form, office.getString(R.string.Save));
            // has() keeps the poll false until phoneNumber is written; the mobile phone field is
            // saved to the server as phoneNumber.
            waitFor("the profile on the server", () -> flow.backend.store().get("employees", 7003, 5001).has("phoneNumber")
                    && "5550177".equals(flow.backend.store().get("employees", 7003, 5001).get("phoneNumber").getAsString()));
            AppFlow.callsEnded();
        }
    }
}
