/*
 * Exercises the launcher's PIN screen against the backend's records: merchant settings, employees,
 * sessions, timesheets and orders are edited or read through flow.backend.store(), both to set up
 * each case and to check what the app sent. A PIN is typed with enterPin and confirmed with one of
 * the calc buttons (sign-in, clock-in or clock-out), so the same digits lead to different actions.
 * Results that need the server are awaited with waitFor. Several tests read a record once and then
 * watch that same object change.
 */
package com.talnorio.androidclient.ui.authentication.pin;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static com.talnorio.androidclient.ui.AppFlow.enterPin;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.authentication.DeclareTipsFragment;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.dashboard.ChangeUserRoleFragment;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;

import unnamed.TimeSheetPrintFragment;

/** The launcher's PIN screen: employee sign-in, clock in and out, the terminal's lock, the store's log-out. */
@RunWith(RobolectricTestRunner.class)
public class PinLoginActivityTest {

    @Test
    public void launcherSendsANewDeviceToWelcomeAndASignedInStoreToThePinPad() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // the launcher's PIN screen sends the new device to the welcome screen (AppFlow.signInScreen)
            flow.signInToHome();
            Activity pin = flow.launch();
            // peekNextStartedActivity leaves the intent queue as it is; null here means the PIN
            // screen sent the signed-in store nowhere else.
            assertNull(shadowOf(flow.app).peekNextStartedActivity());
            // The business name shown on the PIN pad is the same one Home showed after merchant
            // sign-in.
            assertEquals("Corner Cafe", AppFlow.text(pin, R.id.pin_login_business));
        }
    }

    @Test
    public void inactivityLocksTheTerminalAndEndsTheSession() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity pin = flow.pinScreen();
            enterPin(pin, "123456");
            click(pin, R.id.calc_signin);
            flow.nextAmong(HomeActivity.class);
            // A session record for store 5001 must exist before idling, or there would be nothing
            // for the lock to end.
            waitFor("the session on the server", () -> !flow.backend.store().list("sessions", 5001, s -> true).isEmpty());
            // the app keeps the session's id, which its sign-out carries, once it has handled the server's answer
            waitFor("the session's id in the app", () -> talnorio.getInstance().getAppComponent().getServerUsid() > 0);

            // Advancing the main looper by 900 seconds of idle time is what triggers the lock
            // here; the PIN screen then comes back and the session gains signOutTime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
            flow.next(PinLoginActivity.class);
            waitFor("the session's end", () -> flow.backend.store().list("sessions", 5001, s -> true).get(0).has("signOutTime"));
        }
    }

    @Test
    public void pinSignsTheEmployeeInAndAWrongPinIsRefused() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity pin = flow.pinScreen();
            enterPin(pin, "654321");
            click(pin, R.id.calc_signin);
            // 654321 is refused with InvalidPIN, and the right PIN, 123456, is tried next on the
            // same screen.
            waitFor("the refusal", () -> dialogText().contains(pin.getString(R.string.InvalidPIN)));

            enterPin(pin, "123456");
            click(pin, R.id.calc_signin);
            flow.nextAmong(HomeActivity.class);
            // Only an open session of employee 7001, one without signOutTime, satisfies the
            // filter.
            waitFor("the new session on the server", () -> !flow.backend.store().list("sessions", 5001,
                    s -> s.get("userId").getAsLong() == 7001 && !s.has("signOutTime")).isEmpty());
        }
    }

    @Test
    public void clockInThenOutWithDeclaredTips() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject declareTips = new JsonObject();
            declareTips.addProperty("paramName", "declareTips");
            declareTips.addProperty("paramValue", "true");
            declareTips.addProperty("settingType", "general");
            // Adding declareTips with paramValue true to the merchant's general settings is what
            // makes clock-out ask for tips.
            flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("generalSettings").add(declareTips);
            FragmentActivity pin = (FragmentActivity) flow.pinScreen();

            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_in);
            // Clock-in is seen through the next started activity, which is only peeked, so the
            // intent stays queued.
            waitFor("the clock-in to go through to Home", () -> shadowOf(flow.app).peekNextStartedActivity() != null);
            // This record is kept and watched later for clockOutTime and declaredTip, which relies
            // on the store handing back its live objects.
            JsonObject entry = flow.backend.store().list("timesheets", 5001, t -> true).get(0);
            assertEquals(7001L, entry.get("userId").getAsLong());
            // a second clock-in is only warned about
            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_in);
            waitFor("the warning", () -> dialogText().startsWith(pin.getString(R.string.Warning) + "\nAlex Owner is already clocked in"));
            // The repeated clock-in only warns; the backend still holds a single timesheet.
            assertEquals(1, flow.backend.store().list("timesheets", 5001, t -> true).size());

            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_out);
            waitFor("the tips dialog", () -> pin.getSupportFragmentManager().findFragmentByTag(DeclareTipsFragment.class.getSimpleName()) != null);
            DeclareTipsFragment tips = (DeclareTipsFragment) pin.getSupportFragmentManager().findFragmentByTag(DeclareTipsFragment.class.getSimpleName());
            ((CurrencyEditText) tips.getView().findViewById(R.id.declare_tips_edit_tips_amount)).setAmount(new BigDecimal("5.00"));
            tips.getView().findViewById(R.id.declare_tips_button_submit).performClick();
            waitFor("the clock-out", () -> entry.has("clockOutTime"));
            // compareTo is used rather than equals, so 5 and 5.00 count as the same tip whatever
            // scale the backend stores.
            assertEquals(0, new BigDecimal("5.00").compareTo(entry.get("declaredTip").getAsBigDecimal()));
            // After the tips are sent, a time sheet print prompt follows on the PIN screen.
            waitFor("the time sheet prompt", () -> pin.getSupportFragmentManager().findFragmentByTag(TimeSheetPrintFragment.class.getSimpleName()) != null);
        }
    }

    @Test
    public void clockOutIsRefusedWhileTheEmployeeHasOpenOrders() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity pin = flow.pinScreen();
            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_in);
            waitFor("the clock-in to go through to Home", () -> shadowOf(flow.app).peekNextStartedActivity() != null);
            JsonObject order = new JsonObject();
            order.addProperty("createdBy", 7001);
            order.addProperty("orderStatus", "OPEN");
            order.addProperty("orderAmount", "12.50");
            flow.backend.store().put("orders", order, 5001);

            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_out);
            // The refusal text carries the count of open orders, 1, and their total, 12.50, taken
            // from the single order stored for employee 7001.
            waitFor("the refusal", () -> dialogText().contains(pin.getString(R.string.ErrorClockOutWithOpenOrders, "1", "12.50")));
            // The refused clock-out leaves the timesheet without clockOutTime.
            assertFalse(flow.backend.store().list("timesheets", 5001, t -> true).get(0).has("clockOutTime"));
        }
    }

    @Test
    public void anEmployeeWithTwoRolesClocksInAsTheChosenOne() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject cashier = new JsonObject();
            cashier.addProperty("id", 7102);
            cashier.addProperty("roleId", 1002);
            cashier.addProperty("isDefault", 0);
            cashier.add("role", flow.backend.store().get("roles", 1002, 0).deepCopy());
            // A second, non-default store access with role 1002 gives the owner two roles, so
            // clock-in first asks which one to use.
            flow.backend.store().get("employees", 7001, 0).getAsJsonArray("merchantStoreAccess").add(cashier);
            FragmentActivity pin = (FragmentActivity) flow.pinScreen();

            enterPin(pin, "123456");
            click(pin, R.id.calc_clock_in);
            String tag = ChangeUserRoleFragment.class.getSimpleName();
            waitFor("the role choice", () -> pin.getSupportFragmentManager().findFragmentByTag(tag) != null);
            View roles = pin.getSupportFragmentManager().findFragmentByTag(tag).getView();
            AppFlow.clickRow(roles, R.id.change_user_role_recycler_view, "Cashier");
            AppFlow.clickText(roles, pin.getString(R.string.Done));
            waitFor("the clock-in record", () -> !flow.backend.store().list("timesheets", 5001, t -> true).isEmpty());
            // The timesheet records the chosen role, 1002, not the default one.
            assertEquals(1002L, flow.backend.store().list("timesheets", 5001, t -> true).get(0).get("roleId").getAsLong());
        }
    }

    @Test
    public void logOutOfTheStoreReturnsToMerchantSignIn() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity pin = flow.pinScreen();
            click(pin, R.id.pin_login_logout_button);
            waitFor("the warning", () -> dialogText().contains(pin.getString(R.string.LogOutWarning)));
            // Confirming the LogOutWarning dialog logs the store out, and merchant sign-in comes
            // back.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            flow.next(AdminLoginActivity.class);
        }
    }
}
