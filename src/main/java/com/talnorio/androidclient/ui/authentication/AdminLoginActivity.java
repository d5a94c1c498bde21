/*
 * Signs a merchant administrator in by email and password, then takes them through the steps that
 * follow sign-in before the main screens open. attemptLogin checks the fields and calls
 * AuthenticationApi.signInMerchant. On an OK response, proceedAfterLogin either opens store
 * selection or syncs the single store and then calls navigateAfterLogin. navigateAfterLogin reads
 * the current employee and merchant data, and routeNext starts at most one pending step (terms,
 * password change, PIN, first-time setup) per call. Each step's result comes back to
 * onActivityResult, which calls navigateAfterLogin again until no step is pending and the home
 * screen opens. The returnedFromActivity flag keeps onStart from clearing the session on those
 * returns.
 */
package com.talnorio.androidclient.ui.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.merchant.SettingsFlags;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.AppVersionView;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.selfsignup.FlavorSelfSignupActivity;
import com.talnorio.androidclient.ui.table.TableActivity;

import unnamed.AppData;
import unnamed.AdminLoginIntent;
import unnamed.AuthenticationApi;
import unnamed.Analytics;
import unnamed.DateFormats;
import unnamed.EmailValidator;
import unnamed.FirstTimeUserArgs2;
import unnamed.LoginDialogFragment;
import unnamed.LoginResponse;
import unnamed.Logger;
import unnamed.NavDialogFragment;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;
import unnamed.UiEnums;
import unnamed.ViewExtensionsKt;
import unnamed.WebActivityArgs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminLoginActivity extends BaseActivity {
    /**
     * Set by the generated AdminLoginActivity_ViewBinding during ButterKnife.bind in onCreate.
     * They are null before that call and are set back to null by the binder's unbind.
     */
    @BindView(R.id.admin_login_auth_layout) View editForm;
    @BindView(R.id.admin_login_datetime_text_view) TextView dateTimeView;
    @BindView(R.id.admin_login_email_edit_text) EditText emailEditText;
    @BindView(R.id.admin_login_password_layout) TextInputLayout passwordLayout;
    @BindView(R.id.admin_login_password_edit_text) TextInputEditText passwordEditText;
    @BindView(R.id.admin_login_signin_button) Button signInButton;
    @BindView(R.id.admin_login_back_button) ImageButton backButton;
    @BindView(R.id.admin_login_forget_password) View forgotPassword;

    /**
     * Replaced on every sign-in attempt, and tosCallback on every single-store sync in
     * proceedAfterLogin.
     */
    private Callback<LoginResponse> loginCallback;
    private AuthenticationApi.SessionListener tosCallback;

    /**
     * True while the screen is coming back from one of routeNext's steps. onActivityResult sets it
     * for result codes 2 to 5, and onCreate and onStop reset it. While it is true, onStart does
     * not clear the session.
     */
    boolean returnedFromActivity;

    private NavDialogFragment progressDialog;

    /**
     * Both factories build an AdminLoginIntent, which onCreate reads back to decide whether to
     * fill the fields and sign in without a tap.
     */
    public static Intent createIntent(Context context, boolean autoLogin) {
        return new AdminLoginIntent(context, autoLogin);
    }

    public static Intent createIntentWithCredentials(Context context, String email, String password) {
        return new AdminLoginIntent(context, email, password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_login_activity);
        ButterKnife.bind(this);
        // Lets the keyboard's Go, Send, Next or Done action on the password field submit the form,
        // the same as the sign-in button.
        passwordEditText.setOnEditorActionListener(
                (TextView textView, int actionId, KeyEvent keyEvent) -> AdminLoginActivity.this.onEditorAction(textView, actionId, keyEvent));

        String dateTimeString = DateFormats.formatNowLongDay();
        dateTimeView.setText(dateTimeString);

        initViews();

        returnedFromActivity = false;

        // The launching intent is wrapped again to reach the auto-login accessors.
        AdminLoginIntent intent = new AdminLoginIntent(getIntent());
        if(intent.isAutoLoginEnabled()) {
            // The values go into the views rather than straight to the API, because attemptLogin
            // reads and trims them from the views.
            emailEditText.setText(intent.getEmail());
            passwordEditText.setText(intent.getTempPass());

            // Submitted from the UI thread's queue, after onStart has set off the clearing of the
            // old session, so the clearing can't wipe this sign-in.
            ThreadUtil.runOnSingleThread(() -> runOnUiThread(this::attemptLogin));

            // Shows the progress dialog at once for the automatic sign-in. The setLoading(true)
            // inside it also hides the sign-in and forgot-password controls.
            showLoginDialog();
        }

        AppVersionView appVersionView = findViewById(R.id.admin_login_app_version);
        appVersionView.setup();
    }

    /**
     * Returns false for every action, so the event is never marked consumed and the editor's
     * default handling still runs after the sign-in attempt starts.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ( actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE ) {
            attemptLogin( );
        }

        return false;
    }

    @Override
    public boolean isInactivityTimerEnabled() {
        return false;
    }

    protected void showLoginDialog() {
        setLoading(true);
        Bundle bundle = new Bundle();

        // The empty bundle passes no arguments to LoginDialogFragment. The dialog uses the dark
        // theme and is tagged with NavDialogFragment's simple class name.
        progressDialog = NavDialogFragment.create(UiEnums.ThemeMode.Dark, LoginDialogFragment.class, bundle);
        progressDialog.show(getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void onStart ( )
    {
        super.onStart( );

        // A fresh start clears app info on the single background thread. A return from a
        // post-login step skips this, so the session just built is kept.
        if(!returnedFromActivity) {
            ThreadUtil.runOnSingleThread(AdminLoginActivity::syncSession);

        }
    }

    private static void syncSession ( ) {

        talnorio talnorioApp = talnorio.getInstance( );

        // Only clears the stored app info through the application singleton; nothing is fetched
        // here.
        talnorioApp.clearAppInfo();
    }

    @OnClick(R.id.admin_login_forget_password)
    void forgetPassword ( ) {
        Analytics.tracker.logEvent(2, "forgot_pwd");

        dismissKeyboard();

        // Any region other than EU, NA included, opens the NA portal's forgot-password page.
        switch ( AppData.getRegion( ) ) {
            case EU:
                new WebActivityArgs("https://eu.merchant-portal.example/#/forgot_password/android").launch( this );
                break;
            case NA:
            default:
                new WebActivityArgs("https://www.merchant-portal.example/#/forgot_password/android").launch( this );
                break;
        }
    }

    @OnClick(R.id.admin_login_back_button)
    void onBackButtonClicked() {
        // finish removes the login screen, so back from the signup screen does not return to it.
        launchActivity(FlavorSelfSignupActivity.class);
        finish();
    }

    @OnClick(R.id.admin_login_signin_button)
    void attemptLogin ( ) {
        Logger.debug("in attemptLogin()");
        Analytics.tracker.logEvent(1, "store_login");
        dismissKeyboard();
        // Removes an error left on the password layout by the previous attempt before checking
        // again.
        passwordLayout.setErrorEnabled(false);

        //Get the email and password from the view
        String emailAddress = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // The password field is emptied before the check. After any error, including the
        // empty-field one, the user has to type the password again, while the email is kept.
        passwordEditText.setText("");

        // Check for a valid password, if the user entered one.
        if ( TextUtils.isEmpty( emailAddress ) || TextUtils.isEmpty( password )) {
            // Both values were trimmed first, so an entry of only spaces counts as empty.
            showError(getString(R.string.EmptyEmailPassword));
        } else {
            setLoading(true);
            backButton.setEnabled(false);

            loginCallback = new Callback<LoginResponse>( ) {
                @Override
                public void onResponse(final Call<LoginResponse> apiCall, final Response<LoginResponse> apiResponse) {
                    LoginResponse rc = apiResponse.body();
                    // A null body or a non-2xx HTTP status only ends the loading state and shows
                    // no message.
                    if(rc != null && apiResponse.isSuccessful()) {
                        if(!rc.isResponseOK()) {
                            setLoading(false);
                            // Status 2005 passes the server message to showRemainingAttempts.
                            // Status 2049 shows zero attempts remaining and then the
                            // account-locked message. Any other non-OK status shows the generic
                            // invalid email or password text.
                            if (rc.getResponseCode().getStatusCode() == 2005) {
                                showRemainingAttempts(rc.getResponseCode().getMessage());
                            } else if (rc.getResponseCode().getStatusCode() == 2049) {
                                showError(String.format(AdminLoginActivity.this.getString(R.string.AttemptsRemaining), "0"));
                                ThreadUtil.runInBackground(this::showAccountLocked);
                            } else {
                                showError(getString(R.string.InvalidEmailPassword));
                            }
                            return;
                        }

                        // The employee is read from the app component after an OK response. If
                        // none is there, the failure path runs and the user sees the
                        // connection-error dialog.
                        Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
                        if (employee != null) {
                            // Keeps the typed password as the employee's temp value.
                            // ChangePasswordActivity sends it as the current password when
                            // routeNext opens that step.
                            if (employee.getChangePasswordOnLogin()) {
                                employee.setTemp(password);
                            }
                            proceedAfterLogin();
                        } else {
                            onFailure(apiCall, new IllegalStateException("User is null!"));
                        }
                    } else {
                        setLoading(false);
                    }
                }

                private void showAccountLocked() {
                    showTitledMessage(getString(R.string.Error), getString(R.string.AccountLocked));
                }

                @Override
                public void onFailure(final Call<LoginResponse> apiCall, final Throwable t) {
                    setLoading(false);
                    onNetworkFailure();
                }
            };
            // The callback runs when the request completes; nothing after this call waits for it.
            AuthenticationApi.signInMerchant( emailAddress, password, loginCallback );
        }
    }

    /**
     * Takes the text starting two characters after the first dash, skipping the dash and the
     * character after it. For the message "Attempts - 3" the dash is at index 9, and substring(11)
     * gives "3". With no dash, the count in the AttemptsRemaining string is left blank.
     */
    private void showRemainingAttempts(String msg) {
        int pos = msg.indexOf("-");
        String attempts = "";
        if(pos != -1) {
            attempts = msg.substring(pos+2);
        }
        showError(String.format(getString(R.string.AttemptsRemaining), attempts));
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        // The base class state is updated first, and the view changes are handed to
        // ThreadUtil.runInBackground.
        ThreadUtil.runInBackground(() -> showLoadingState(loading));
    }

    private void showLoadingState(boolean loading) {
        // While loading, back is disabled and the sign-in and forgot-password views are hidden
        // through goneAlpha. false reverses all three.
        backButton.setEnabled(!loading);
        if(loading) {
            ViewExtensionsKt.goneAlpha(signInButton);
            ViewExtensionsKt.goneAlpha(forgotPassword);
        } else {
            ViewExtensionsKt.visibleAlpha(signInButton);
            ViewExtensionsKt.visibleAlpha(forgotPassword);
        }
    }

    /**
     * Handles proceeding to the next screen after a merchant was successfully logged in.
     */
    private void proceedAfterLogin()
    {
        // More than one merchant opens store selection. One merchant, or none, goes straight to
        // syncing the current store and then to navigateAfterLogin.
        if (talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants().size( ) > 1) {
            ThreadUtil.runInBackground(this::openStoreSelection);
        } else {
            tosCallback = new AuthenticationApi.SessionListener( ) {
                @Override
                public void onComplete( )
                {
                    // Loading is stopped on every outcome, but only onComplete goes on to routing.
                    // The two error cases leave the user on this screen.
                    AdminLoginActivity.this.setLoading( false );
                    AdminLoginActivity.navigateAfterLogin( AdminLoginActivity.this );
                }

                @Override
                public void onStatusError( int code, String status, String message )
                {
                    AdminLoginActivity.this.setLoading( false );
                    Logger.debug( EmailValidator.formatError( code, status, message ) );
                }

                @Override
                public void onFailure( Throwable t )
                {
                    AdminLoginActivity.this.setLoading( false );
                }
            };

            AuthenticationApi.syncMerchantStore( true, tosCallback );
        }
    }

    private void openStoreSelection() {
        setLoading(false);
        launchActivity(SelectStoreActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2-5 match the request codes used in routeNext
        if(resultCode == 2 ||
                resultCode == 3 ||
                resultCode == 4 ||
                resultCode == 5) {
            // Set before navigating, so onStart does not clear the session when this screen
            // becomes visible again.
            returnedFromActivity = true;
            navigateAfterLogin(this);
        } else if(resultCode == 6) {
            // Result 6 clears app info, as a fresh onStart does, and leaves the user on this
            // screen.
            talnorio.getInstance().clearAppInfo();
        }
    }

    private void showError( String errorString )
    {
        // Never raises the keyboard, so the null focus target is never used.
        showErrorWithKeyboard( errorString, false, null );
    }

    private void showErrorWithKeyboard( String erroString, boolean showKeyboard, View clearFocusTarget )
    {
        if ( showKeyboard )
        {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(clearFocusTarget, InputMethodManager.SHOW_IMPLICIT);
        }

        ThreadUtil.runInBackground(() -> applyPasswordError(erroString));
    }

    private void applyPasswordError(String errorList) {
        // The error always goes on the password layout, even when the email is the empty field.
        passwordEditText.setTextColor(ThemeResources.getTalnorioRed());
        passwordLayout.setError(errorList);
        passwordLayout.setErrorEnabled(true);
        passwordLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
        passwordLayout.setHintTextAppearance(R.style.HintErrorAppearance);
    }

    private void initViews( )
    {

    }

    private void onNetworkFailure() {
        // Used for every callback failure, including a missing employee after an OK response.
        ThreadUtil.runInBackground(this::showConnectionError);
    }

    private void showConnectionError() {
        showTitledMessage(getString(R.string.InternetConnectionProblem), getString(R.string.CheckInternetConnection));
    }


    public static void launch(BaseActivity activity) {
        Intent i = new Intent(activity, AdminLoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity in its task; the
        // calling activity is finished as well.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);

        activity.finish();
    }

    /**
     * Reads the step flags again on every call, so each call reflects what the step just finished
     * changed, such as ChangePasswordActivity clearing the change-password flag. A null employee
     * turns off the password and PIN steps, but the terms step is still checked.
     */
    public static void navigateAfterLogin(BaseActivity activity ) {

        AppData appData = talnorio.getInstance().getAppComponent();

        Employee employee = appData.getCurrentEmployee();
        MerchantData merchantData = appData.getMerchantData();
        MerchantDetails merchantDetails = merchantData.merchantDetails();
        merchantData.getCurrentTier();

        boolean bTOSNeeded = !merchantDetails.isTOSAccepted();
        boolean bChangePass = employee != null && employee.getChangePasswordOnLogin();
        boolean bPin = employee != null && ! employee.hasPin();

        // Terminal data is loaded before routeNext is queued.
        appData.loadTerminalData();

        ThreadUtil.runInBackground(() -> routeNext(activity, bTOSNeeded, bChangePass, bPin, merchantData));
    }

    private static void routeNext(BaseActivity activity, final boolean bTOSNeeded, final boolean bChangePass, final boolean bPin, MerchantData merchantData) {
        // When supportsActivity returns true, routing stops here and nothing is launched or
        // finished.
        if(talnorio.getInstance().getTerminalFeature().supportsActivity(activity)) {
            return;
        }

        // Steps are checked in a fixed order (terms, password change, PIN, first-time setup), and
        // only the first pending one starts. For example, with terms accepted, a password change
        // pending and no PIN: ChangePasswordActivity opens with code 3. It returns result 3 after
        // a save or skip, and navigateAfterLogin runs again. The password flag is now false, so
        // CreatePinActivity opens with code 4.
        if ( bTOSNeeded ) {
            activity.startActivityForResult( new Intent( activity, TermsOfServiceActivity.class ), 5);
            return;
        }

        if(bChangePass) {
            activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), 3);
            Analytics.tracker.logEvent(2, "change_pwd");

            return;
        }

        if ( bPin ) {
            Analytics.tracker.logEvent(2, "set_pin");
            activity.startActivityForResult(new Intent(activity, CreatePinActivity.class), 4);
            return;
        }

        //is first time user?
        boolean showFTUE = merchantData.getSettingsFlagManager().getMerchant().getValue(SettingsFlags.ShowFTUE);

        if ( showFTUE ) {
            String serverMerchantType = merchantData.merchantDetails().getServerMerchantType();
            String localeString = merchantData.getLocaleString();
            // Request code 2 sends the first-time flow's result back through onActivityResult.
            new FirstTimeUserArgs2("imsNa", localeString, serverMerchantType).launch(activity, 2);
            return;
        }

        final Intent homeIntent = new Intent( activity, HomeActivity.class );
        // NEW_TASK with CLEAR_TASK drops the login screen and everything below it from the task.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final Intent activityIntent;
        switch ( merchantData.getDefaultAppView( ) ){
            case Register:
                activityIntent = new Intent( activity, RegisterActivity.class );
                break;
            case TableLayout:
                activityIntent = new Intent( activity, TableActivity.class );
                break;
            case Orders:
                activityIntent = new Intent( activity, OrdersActivity.class );
                break;
            // No known view available.. default to home screen
            default:
                activityIntent = null;
                break;
        }

        if ( activityIntent != null ) {
            // startActivities stacks the default view on top of home, so backing out of Register,
            // Table or Orders lands on home.
            activity.startActivities( new Intent[] { homeIntent, activityIntent } );
        } else {
            activity.startActivity( homeIntent );
        }

        // Only the home path reaches finish. Each step launch above returns before it, leaving the
        // login screen open to receive that step's result.
        activity.finish( );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset so the next start after leaving this screen clears the session again, unless a
        // step result sets the flag first.
        returnedFromActivity = false;
    }
}
