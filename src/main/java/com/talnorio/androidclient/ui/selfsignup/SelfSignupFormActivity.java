/*
 * Collects sign-up details on a form, checks them, and sends a sign-up request to the account API.
 * On success it opens the admin login with the credentials the server returns. onCreate binds the
 * views, reads the plan from the launching intent through PlanIntent and empties the address
 * fields, which validateAndSubmit later copies into the request. A confirm click goes through
 * submitOnUiThread to validateAndSubmit, which stops at the first failing check with a message and
 * disables both buttons while the call runs. Server errors become field highlights or a generic
 * failure message, and each of those paths re-enables the buttons.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.BaseButton;

import unnamed.AccountApi;
import unnamed.EmailValidator;
import unnamed.EmployeeResponse;
import unnamed.Logger;
import unnamed.ServerEnvironment;
import unnamed.SignupRequest;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;
import unnamed.WebActivityArgs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfSignupFormActivity extends BaseActivity {
    @BindView(R.id.signup_info_first_name_field) TextInputEditText firstNameField;
    @BindView(R.id.signup_info_last_name_field) TextInputEditText lastNameField;
    @BindView(R.id.signup_info_email_layout) TextInputLayout emailLayout;
    @BindView(R.id.signup_info_email_field) TextInputEditText emailField;
    @BindView(R.id.signup_info_first_name_layout) TextInputLayout firstNameLayout;
    @BindView(R.id.signup_info_last_name_layout) TextInputLayout lastNameLayout;
    @BindView(R.id.signup_info_phone_field) TextInputEditText phoneField;
    @BindView(R.id.signup_info_business_name_field) TextInputEditText businessNameField;
    @BindView(R.id.signup_info_business_type_radio_group) RadioGroup businessTypeGroup;
    @BindView(R.id.signup_info_back_button) ImageButton backButton;
    @BindView(R.id.signup_info_confirm_button) BaseButton confirmButton;
    @BindView(R.id.self_signup_form_agree_terms_of_service) CheckBox agreeTermsOfService;

    /**
     * These are sent unchanged as the request's plan, promo code, referral code and mid. Within
     * this class only plan is assigned (in onCreate), so the other three are sent as whatever
     * value they hold when submission happens.
     */
    protected String plan;
    protected String promoCode;
    protected String referralCode;
    protected String mid;

    /**
     * These are the parts of the request's Address. onCreate sets each to an empty string, so the
     * Address gets empty values rather than null when nothing else fills them.
     */
    protected String address1;
    protected String address2;
    protected String city;
    protected String state;
    protected String zip;

    // ===============================================================================================================
    // Activity life cycle
    // ===============================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.self_signup_form_activity);
        ButterKnife.bind(this);

        // default plan is free unless it's provided by intent
        plan = new PlanIntent(getIntent()).getSelectedPlan();

        address1 = "";
        address2 = "";
        city = "";
        state = "";
        zip = "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs whenever the activity becomes visible again. The success path leaves both
        // buttons disabled when it opens the login screen, so returning to this form needs this
        // step to make it usable.
        backButton.setEnabled(true);
        confirmButton.setEnabled(true);
    }

    // ===============================================================================================================
    // Other methods
    // ===============================================================================================================

    /**
     * signup button
     */
    @OnClick(R.id.signup_info_confirm_button)
    void onSignupClicked() {
        submitOnUiThread(new SignupRequest());
    }

    protected void submitOnUiThread(final SignupRequest request)
    {
        // validateAndSubmit reads view text and enables or disables views, so it is queued on the
        // UI thread.
        runOnUiThread(() -> validateAndSubmit(request));
    }

    /**
     * The checks run in a fixed order and only the first failing one shows a message: email, first
     * name, last name, business name, phone present, phone length, terms ticked, plan non-empty.
     * Values are trimmed first, so a first name of three spaces counts as empty. The request is
     * filled and sent only after every check passes.
     */
    private void validateAndSubmit(final SignupRequest request) {
        String email = emailField.getText().toString().trim();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String businessName = businessNameField.getText().toString().trim();
        String phoneNumber = phoneField.getText().toString().trim();
        boolean agreeTerms = agreeTermsOfService.isChecked();

        if (!EmailValidator.isValidEmail(email)) {
            showMessage(getString(R.string.InvalidEmail));
            return;
        }

        if (firstName.length() == 0) {
            showMessage(getString(R.string.FirstNameEmpty));
            return;
        }

        if (lastName.length() == 0) {
            showMessage(getString(R.string.LastNameEmpty));
            return;
        }

        if (businessName.length() == 0) {
            showMessage(getString(R.string.BusinessNameEmpty));
            return;
        }

        if (phoneNumber.length() == 0) {
            showMessage(getString(R.string.PhoneNumberEmpty));
            return;
        }

        // The minimum of 10 applies to the string returned by extractDigits, not to the raw
        // trimmed text.
        if ((EmailValidator.extractDigits(phoneNumber)).length() < 10) {
            showMessage(getString(R.string.PhoneNumberTooShort));
            return;
        }

        if (!agreeTerms) {
            showMessage("You must agree to the Sampleco terms of service");
            return;
        }

        if (TextUtils.isEmpty(plan)) {
            showMessage("No plan is selected");
            return;
        }

        request.setEmail(email);
        request.setFirstName(firstName);
        request.setLastName(lastName);
        request.setBusinessName(businessName);
        request.setPhoneNumber(phoneNumber);
        // The terms flag is always the fixed string Accepted. The checkbox check above guarantees
        // it is sent only when the box is ticked.
        request.setTosAccepted("Accepted");

        // The checked button's id is turned into its position among the group's children.
        // Positions 0, 1 and 2 map to Retail, QuickServe and Service, so the order of the buttons
        // in the layout decides which type is sent.
        int selectedBusinessType = businessTypeGroup.indexOfChild(findViewById(
                businessTypeGroup.getCheckedRadioButtonId()));
        final String[] businessTypeMapping = {"Retail", "QuickServe", "Service"};
        request.setBusinessType(businessTypeMapping[selectedBusinessType]);

        // The fifth Address argument is always an empty string, and zip is passed last.
        Address address = new Address(this.address1, this.address2, this.city, this.state,
                "", zip);
        request.setAddress(address);

        request.setPromoCode(this.promoCode);
        request.setReferralCode(this.referralCode);
        request.setPlan(this.plan);
        request.setMid(this.mid);

        // Both buttons are disabled before the call so a second tap cannot send a duplicate
        // request. Every failure path below turns them back on.
        backButton.setEnabled(false);
        confirmButton.setEnabled(false);
        setLoading(true);

        AccountApi.signup(request, new Callback<EmployeeResponse>() {
            @Override
            public void onResponse(Call<EmployeeResponse> call, Response<EmployeeResponse> response) {
                // Retrofit leaves body() null for a non-success HTTP status, and that case is
                // handled like any other generic failure.
                setLoading(false);
                EmployeeResponse signupResponse = response.body();
                if (signupResponse == null) {
                    runOnUiThread(this::showSignupFailure);
                    return;
                }
                // The status code is only used in the error branches. Code 2017 triggers the name
                // highlights, code 2018 the email-taken error, and any other code the generic
                // failure.
                Integer responseCode = signupResponse.getResponseCode().getStatusCode();

                // only start next activity if sign up success
                if (signupResponse.isResponseOK()) {
                    Employee user = signupResponse.getUser();

                    // The login screen gets the email and password from the server's user object,
                    // not the values typed into the form.
                    String username = user.getEmail();
                    String password = user.getPassword();

                    startActivity(AdminLoginActivity.createIntentWithCredentials(
                            SelfSignupFormActivity.this, username, password));
                }
                else { // error handling
                    if (responseCode == 2017) {
                        showNameErrors();
                        runOnUiThread(this::enableButtonsAfterNameError);
                    }
                    else if (responseCode == 2018) {
                        showEmailError("Email address taken");
                        runOnUiThread(this::enableButtonsAfterEmailError);
                    }
                    else {
                        runOnUiThread(this::showSignupFailure);
                    }
                }
            }

            // This method and enableButtonsAfterEmailError have the same body. Both leave the
            // field highlights in place so the user can see what to correct.
            private void enableButtonsAfterNameError() {
                backButton.setEnabled(true);
                confirmButton.setEnabled(true);
            }

            private void enableButtonsAfterEmailError() {
                backButton.setEnabled(true);
                confirmButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<EmployeeResponse> call, Throwable t) {
                // Network or conversion failures end in the same generic failure path as a null
                // body.
                Logger.debug("fail to sign up");
                runOnUiThread(this::showSignupFailure);
            }

            // This turns the loading state off again, shows the failure string and re-enables both
            // buttons so the user can retry.
            private void showSignupFailure() {
                setLoading(false);
                showMessage(getString(R.string.FailToSignUp));
                backButton.setEnabled(true);
                confirmButton.setEnabled(true);
            }
        });
    }

    /**
     * back button
     */
    @OnClick(R.id.signup_info_back_button)
    void onBackButtonClicked() {
        finish();
    }

    private void showEmailError(final String emailErrorText) {
        ThreadUtil.runInBackground(() -> applyEmailError(emailErrorText));
    }

    /**
     * This colors the email text and shows the given message as the layout's error, using the
     * error text and hint styles.
     */
    private void applyEmailError(final String emailErrorText) {
        emailField.setTextColor(ThemeResources.getTalnorioRed());

        emailLayout.setError(emailErrorText);
        emailLayout.setErrorEnabled(true);
        emailLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
        emailLayout.setHintTextAppearance(R.style.HintErrorAppearance);
    }

    private void showNameErrors() {
        ThreadUtil.runInBackground(this::applyNameErrors);
    }

    /**
     * Only name fields whose text is exactly empty are highlighted. Unlike validateAndSubmit, it
     * does not trim, so a field holding only spaces is not marked. Nothing here clears an earlier
     * highlight.
     */
    private void applyNameErrors() {
        if (firstNameField.getText().toString().equals("")) {
            firstNameField.setTextColor(ThemeResources.getTalnorioRed());

            firstNameLayout.setError("First name required");
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
            firstNameLayout.setHintTextAppearance(R.style.HintErrorAppearance);
        }

        if (lastNameField.getText().toString().equals("")) {
            lastNameField.setTextColor(ThemeResources.getTalnorioRed());

            lastNameLayout.setError("Last name required");
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
            lastNameLayout.setHintTextAppearance(R.style.HintErrorAppearance);
        }
    }

    @OnClick(R.id.self_signup_terms_of_service)
    public void onClickTOS() {
        // The terms URL is read from the current server environment on every click, so it follows
        // whichever environment is active.
        String termsUrl = ServerEnvironment.getCurrent(this).termsUrl;

        new WebActivityArgs(termsUrl).launch(this);
    }

    // ===============================================================================================================
    // Inner classes
    // ===============================================================================================================

    /**
     * intent for creating activity with plan
     */
    public static class PlanIntent extends Intent {
        /**
         * Intent's copy constructor is used here so that getSelectedPlan can read the launching
         * intent's extras.
         */
        public PlanIntent(final Intent intent) {
            super(intent);
        }

        public String getSelectedPlan() {
            String selectedPlan = getStringExtra(SELECTED_PLAN_KEY);

            // A null or empty extra falls back to DEFAULT_PLAN, so a missing extra or "" gives
            // FREE, while "PRO" is returned as is.
            if (selectedPlan == null || selectedPlan.equals("")) {
                selectedPlan = DEFAULT_PLAN;
            }

            return selectedPlan;
        }
    }

    /**
     * A caller that launches this screen with a plan must put it under this extra key.
     */
    private static final String SELECTED_PLAN_KEY = "selectedPlan";
    private static final String DEFAULT_PLAN = "FREE";
}
