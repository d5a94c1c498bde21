/*
 * Drives the merchant sign-in screen end to end through the AppFlow helpers, and checks both the
 * screens that follow and the records the in-process backend keeps. Each test opens its own
 * AppFlow in a try-with-resources block, so the app and backend it sets up are closed even when an
 * assertion fails, and no state carries over between tests. Outcomes that need the server, such as
 * a refusal, are awaited with waitFor polling a condition. Checks made on the device itself are
 * asserted right after the click.
 */
package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static com.talnorio.androidclient.ui.AppFlow.type;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.common.WebActivity;
import com.talnorio.androidclient.ui.selfsignup.FlavorSelfSignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Merchant sign-in, from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginActivityTest {

    @Test
    public void ownerSignsInAndLandsOnHome() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = flow.signInToHome();
            assertEquals("Corner Cafe", AppFlow.text(home, R.id.home_store_name));
            // Besides the screen, the signed-in employee held by the app's component must be the
            // backend's employee 7001.
            assertEquals(7001L, (long) talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheAppsMessages() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity login = flow.signIn("owner@example.com", "wrong");
            TextInputLayout password = login.findViewById(R.id.admin_login_password_layout);
            waitFor("the refusal", () -> password.getError() != null);
            // One wrong password leaves four attempts: the assertion expects 4 formatted into
            // AttemptsRemaining, while the backend's _fails counter for employee 7001 reads 1.
            assertEquals(login.getString(R.string.AttemptsRemaining, "4"), String.valueOf(password.getError()));
            assertFalse(login.isFinishing());
            assertEquals(1, flow.backend.store().get("employees", 7001, 0).get("_fails").getAsInt());

            type(login, R.id.admin_login_password_edit_text, "");
            click(login, R.id.admin_login_signin_button);
            // Asserted straight after the click with no waitFor, so the empty-field message is
            // expected without waiting on the server.
            assertEquals(login.getString(R.string.EmptyEmailPassword), String.valueOf(password.getError()));

            // after five failures the server locks the account, even for the right password
            flow.backend.store().get("employees", 7001, 0).addProperty("_fails", 5);
            // With _fails forced to 5, the correct password is still refused: the lock dialog
            // appears and the remaining count drops to 0.
            type(login, R.id.admin_login_password_edit_text, "Password1");
            click(login, R.id.admin_login_signin_button);
            waitFor("the lock", () -> dialogText().contains(login.getString(R.string.AccountLocked)));
            assertEquals(login.getString(R.string.AttemptsRemaining, "0"), String.valueOf(password.getError()));
        }
    }

    /** After a refused sign-in the Back button works again and leads to the welcome screen. */
    @Test
    public void backLeadsToTheWelcomeScreenAfterARefusal() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity login = flow.signIn("owner@example.com", "wrong");
            TextInputLayout password = login.findViewById(R.id.admin_login_password_layout);
            waitFor("the refusal", () -> password.getError() != null);
            // The Back button must be enabled again once the refusal has been shown.
            assertTrue(login.findViewById(R.id.admin_login_back_button).isEnabled());
            click(login, R.id.admin_login_back_button);
            flow.next(FlavorSelfSignupActivity.class);
        }
    }

    @Test
    public void forgotPasswordOpensThePortalPage() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity login = flow.signInScreen();
            click(login, R.id.admin_login_forget_password);
            // getNextStartedActivity takes the recorded intent off the queue, so it is read once
            // here and then opened by hand through flow.open.
            Intent page = shadowOf(flow.app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("extra_url").contains("forgot_password"));
            assertTrue(flow.open(page) instanceof WebActivity);
        }
    }
}
