/*
 * Sets changePasswordOnLogin on the backend's owner record before signing in, then drives
 * ChangePasswordActivity. The short password is refused on the device and the screen stays open.
 * The accepted one is awaited until the activity finishes, read back from the owner's _pw field,
 * and followed by the first-time-user screen.
 */
package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.type;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forced password change after sign-in: a too short password is refused, a good one is saved. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void forcedPasswordChangeIsSaved() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject owner = flow.backend.store().get("employees", 7001, 0);
            owner.addProperty("changePasswordOnLogin", true);
            flow.signIn("owner@example.com", "Password1");
            Activity change = flow.next(ChangePasswordActivity.class);

            // The five-character password is entered without a confirmation, and PasswordTooShort
            // is still the error expected on the password layout.
            type(change, R.id.change_password_password_edit_text, "abc12");
            click(change, R.id.change_password_save_button);
            TextInputLayout layout = change.findViewById(R.id.change_password_password_layout);
            assertEquals(change.getString(R.string.PasswordTooShort), String.valueOf(layout.getError()));
            assertFalse(change.isFinishing());

            type(change, R.id.change_password_password_edit_text, "Secret123");
            type(change, R.id.change_password_confirm_password_edit_text, "Secret123");
            click(change, R.id.change_password_save_button);
            waitFor("the new password", change::isFinishing);
            // The owner object was taken before sign-in, so this check depends on the backend
            // updating that same record in place.
            assertEquals("Secret123", owner.get("_pw").getAsString());
            flow.next(FirstTimeUserActivity.class);
        }
    }
}
