/*
 * Removes the owner's stored PIN so that signing in leads to CreatePinActivity, then tries a
 * mismatched pair, a PIN already held by another employee, and finally a good PIN. The mismatch is
 * rejected at once on the device, while the duplicate needs the server's answer and is awaited.
 * After the tutorial is skipped, logging out from Home brings up the PIN lock. There the refused
 * PIN is rejected again and the saved one reaches Home.
 */
package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.type;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An owner without a PIN makes one after signing in, then signs in with it on the PIN screen; PINs that differ are refused. */
@RunWith(RobolectricTestRunner.class)
public class CreatePinActivityTest {

    @Test
    public void ownerCreatesAPin() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject owner = flow.backend.store().get("employees", 7001, 0);
            owner.remove("_pin");
            flow.signIn("owner@example.com", "Password1");
            Activity create = flow.next(CreatePinActivity.class);

            type(create, R.id.create_pin_new_pin_edit_text, "246810");
            type(create, R.id.create_pin_confirm_pin_edit_text, "246811");
            // 246810 and 246811 differ only in the last digit, enough for PinsMustMatch to appear
            // on the confirm field without waiting.
            click(create, R.id.create_pin_save_button);
            TextInputLayout confirm = create.findViewById(R.id.create_pin_confirm_pin_layout);
            assertEquals(create.getString(R.string.PinsMustMatch), String.valueOf(confirm.getError()));

            // another employee of the store holds this PIN already
            JsonObject other = new JsonObject();
            other.addProperty("_pin", "111111");
            // The record has no id of its own and is filed under store 5001, the same store as the
            // owner.
            flow.backend.store().put("employees", other, 5001);
            type(create, R.id.create_pin_new_pin_edit_text, "111111");
            type(create, R.id.create_pin_confirm_pin_edit_text, "111111");
            click(create, R.id.create_pin_save_button);
            TextInputLayout pin = create.findViewById(R.id.create_pin_new_pin_layout);
            waitFor("the refusal", () -> create.getString(R.string.PinExists).equals(String.valueOf(pin.getError())));

            type(create, R.id.create_pin_new_pin_edit_text, "246810");
            type(create, R.id.create_pin_confirm_pin_edit_text, "246810");
            click(create, R.id.create_pin_save_button);
            waitFor("the PIN to be saved", create::isFinishing);
            // The saved value lands on the owner object taken at the start of the test.
            assertEquals("246810", owner.get("_pin").getAsString());
            Activity tutorial = flow.next(FirstTimeUserActivity.class);
            click(tutorial, R.id.first_time_skip_button);

            // the new PIN signs the owner in once the terminal is locked, the refused one doesn't
            click(flow.nextAmong(HomeActivity.class), R.id.home_logout);
            Activity lock = flow.next(PinLoginActivity.class);
            AppFlow.callsEnded();
            AppFlow.enterPin(lock, "111111");
            click(lock, R.id.calc_signin);
            waitFor("the refusal", () -> AppFlow.dialogText().contains(lock.getString(R.string.InvalidPIN)));
            // The refusal dialog is dismissed with its positive button before the saved PIN is
            // tried.
            AppFlow.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            AppFlow.enterPin(lock, "246810");
            click(lock, R.id.calc_signin);
            // An empty dialog text means no error dialog came up for the saved PIN.
            assertEquals("", AppFlow.dialogText());
            flow.nextAmong(HomeActivity.class);
        }
    }
}
