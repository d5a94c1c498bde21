/*
 * Walks self sign-up from the app's launch: the welcome pager, the form reached through its Sign
 * up button, the form's checks, and the account it creates on the backend. form() and fill() set
 * every case up the same way, then each check breaks one field. Server-side results are read
 * straight from the backend's store and merchant records. The sign-in that follows is judged by
 * which activities get started.
 */
package com.talnorio.androidclient.ui.selfsignup;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.dialogText;
import static com.talnorio.androidclient.ui.AppFlow.type;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.authentication.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Self sign-up from the welcome screen: the benefits, the form and its checks, the new account, then signed in. */
@RunWith(RobolectricTestRunner.class)
public class SelfSignupFormActivityTest {

    /** The sign-up form, reached from the app's start through the welcome screen's Sign up. */
    private static Activity form(AppFlow flow) {
        // The launch lands on the welcome screen, whose Sign up button opens the form.
        flow.launch();
        Activity welcome = flow.next(FlavorSelfSignupActivity.class);
        click(welcome, R.id.self_signup_signup_button);
        return flow.next(FlavorSelfSignupFormActivity.class);
    }

    /**
     * Fills every field with a valid value and ticks the terms box. Each check in
     * mistakesShowTheAppsMessages calls it again first, so only the field that check breaks is
     * wrong.
     */
    private static void fill(Activity form, String email) {
        type(form, R.id.signup_info_email_field, email);
        type(form, R.id.signup_info_first_name_field, "Sam");
        type(form, R.id.signup_info_last_name_field, "Baker");
        type(form, R.id.signup_info_phone_field, "(555) 010-0199");
        type(form, R.id.signup_info_business_name_field, "Sam's Bakery");
        ((CheckBox) form.findViewById(R.id.self_signup_form_agree_terms_of_service)).setChecked(true);
    }

    @Test
    public void newMerchantSignsUpAndIsSignedIn() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity form = form(flow);
            fill(form, "new@example.com");
            click(form, R.id.signup_info_business_type_quick_serve);
            click(form, R.id.signup_info_confirm_button);

            // Polled until the app starts the admin login screen, the sign-up's outcome on screen.
            waitFor("the sign-up", () -> flow.started(AdminLoginActivity.class));
            // Exactly one employee must hold the new email, so a doubled sign-up would fail the
            // count.
            List<JsonObject> users = flow.backend.store().list("employees", 0, e -> "new@example.com".equals(backend.Store.str(e, "email")));
            assertEquals(1, users.size());
            assertEquals("Sam", users.get(0).get("userFirstName").getAsString());
            // The employee's _m value leads to the merchant record created with it.
            JsonObject merchant = flow.backend.merchant(users.get(0).get("_m").getAsLong());
            // QuickServe comes from the quick serve business type clicked above, and the plan is
            // FREE.
            assertEquals("QuickServe", merchant.getAsJsonObject("details").get("industryTypeCode").getAsString());
            assertEquals("FREE", merchant.get("plan").getAsString());

            // The login screen is taken first, then the automatic sign-in moves on to change
            // password.
            flow.next(AdminLoginActivity.class);
            waitFor("the automatic sign-in", () -> flow.started(ChangePasswordActivity.class));
        }
    }

    @Test
    public void mistakesShowTheAppsMessages() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity form = form(flow);
            // An email with no @ gives InvalidEmail.
            fill(form, "new.example.com");
            click(form, R.id.signup_info_confirm_button);
            assertTrue(dialogText().contains(form.getString(R.string.InvalidEmail)));

            fill(form, "new@example.com");
            // A first name of a lone space counts as empty.
            type(form, R.id.signup_info_first_name_field, " ");
            click(form, R.id.signup_info_confirm_button);
            assertTrue(dialogText().contains(form.getString(R.string.FirstNameEmpty)));

            fill(form, "new@example.com");
            // Seven digits, where the valid fill has ten.
            type(form, R.id.signup_info_phone_field, "555-0199");
            click(form, R.id.signup_info_confirm_button);
            assertTrue(dialogText().contains(form.getString(R.string.PhoneNumberTooShort)));

            // the server refuses an email it already holds; the form marks the field
            fill(form, "owner@example.com");
            // Checks the server's answer rather than a local rule, so the field error is polled.
            click(form, R.id.signup_info_confirm_button);
            TextInputLayout email = form.findViewById(R.id.signup_info_email_layout);
            waitFor("the refusal", () -> email.getError() != null);
            // the refusal's answer marks the field, then enables the form again, each on the main thread
            waitFor("the form enabled again", () -> form.findViewById(R.id.signup_info_confirm_button).isEnabled());
            assertEquals("Email address taken", email.getError().toString());
            assertTrue(form.findViewById(R.id.signup_info_confirm_button).isEnabled());

            // with the server out of reach the form says the sign-up failed
            flow.backend.stop();
            // A new email, so the failure comes from the stopped backend, not from a taken
            // address.
            fill(form, "other@example.com");
            click(form, R.id.signup_info_confirm_button);
            waitFor("the failure", () -> dialogText().contains(form.getString(R.string.FailToSignUp)));
        }
    }

    @Test
    public void welcomePagesShowTheBenefits() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.launch();
            Activity welcome = flow.next(FlavorSelfSignupActivity.class);
            ViewPager pager = welcome.findViewById(R.id.self_signup_benefits_viewpager);
            // Page 1 is the second benefit page, hence BenefitTitle2.
            pager.setCurrentItem(1);
            AppFlow.idle();
            assertEquals(welcome.getString(R.string.BenefitTitle2), AppFlow.text(welcome, R.id.self_signup_benefits_title));
        }
    }
}
