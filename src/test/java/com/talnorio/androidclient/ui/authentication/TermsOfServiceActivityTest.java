/*
 * Marks the store's terms as not accepted on the backend's merchant record, signs in, and
 * completes TermsOfServiceActivity. The accept button stays disabled until a signature has been
 * drawn on the pad through AppFlow.sign. After the click, the test waits for the activity to
 * finish, checks that the merchant details now read Accepted, and expects the first-time-user
 * screen next.
 */
package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A merchant who has not accepted the terms signs them after signing in, and goes on to Home. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {

    @Test
    public void signedTermsAreAcceptedAndSignInGoesOn() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            JsonObject details = flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("details");
            details.addProperty("tosAccepted", "None");
            flow.signIn("owner@example.com", "Password1");
            Activity terms = flow.next(TermsOfServiceActivity.class);
            // Without a signature the accept button must be disabled, so the terms cannot be
            // accepted blank.
            assertFalse(terms.findViewById(R.id.tos_accept_button).isEnabled());

            AppFlow.sign(terms.findViewById(R.id.signature_capture_signature_pad));
            assertTrue(terms.findViewById(R.id.tos_accept_button).isEnabled());
            click(terms, R.id.tos_accept_button);
            waitFor("the terms to be recorded", terms::isFinishing);
            assertEquals("Accepted", details.get("tosAccepted").getAsString());
            flow.next(FirstTimeUserActivity.class);
        }
    }
}
