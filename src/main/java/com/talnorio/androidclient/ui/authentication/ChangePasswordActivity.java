/*
 * Lets an employee set a new password after sign-in when the change-password flag is set, or skip
 * that step. onSaveClicked checks the new password on the device, then sends the employee's temp
 * password, stored during sign-in, together with the new one to AuthenticationApi.changePassword.
 * The callback clears the flag only on an OK response. A save that reaches the server, a network
 * failure and a skip all finish with result 3, which AdminLoginActivity's onActivityResult takes
 * as the cue to run its login routing again.
 */
package com.talnorio.androidclient.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.Logger;
import unnamed.ThemeResources;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity
{
    /**
     * Wraps the launching intent in onCreate and is null until then; getIntent returns it.
     */
    ChangePasswordIntent changePasswordIntent;

    @BindView(R.id.change_password_password_layout) TextInputLayout passwordLayout;
    @BindView(R.id.change_password_password_edit_text) TextInputEditText passwordField;
    @BindView(R.id.change_password_confirm_password_layout) TextInputLayout confirmPasswordLayout;
    @BindView(R.id.change_password_confirm_password_edit_text) TextInputEditText confirmPasswordField;
    @BindView(R.id.change_password_skip_button) TextView skipButton;
    @BindView(R.id.change_password_save_button) TextView saveButton;

    private final Callback<BaseResponse> changePasswordCallback = new Callback<BaseResponse>( ) {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            Logger.debug( response.toString( ) );
            if ( !response.isSuccessful( ) || response.body( ) == null || !response.body( ).isResponseOK( ) ) {
                // The flag stays set, as in onFailure, so the step is offered again.
                ChangePasswordActivity.this.runOnUiThread( () -> finishWithResult( ) );
                return;
            }
            // Only a fully OK response clears the flag, so the next routing pass skips this step.
            talnorio.getInstance( ).getAppComponent( ).getCurrentEmployee( ).setChangePasswordOnLogin( false );
            ChangePasswordActivity.this.runOnUiThread( () -> finishWithResult( ) );
        }

        private void finishWithResult( ) {
            setResult( 3 );
            finish( );
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            // A network failure also ends the screen with result 3 and leaves the flag as it was.
            setResult(3);
            finish();
        }
    };

    @Override
    public Intent getIntent( ) {
        // Callers of getIntent get the ChangePasswordIntent wrapper; onCreate uses super.getIntent
        // to reach the real launching intent.
        return getChangePasswordIntent( );
    }

    public ChangePasswordIntent getChangePasswordIntent( ) {
        return changePasswordIntent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        changePasswordIntent = new ChangePasswordIntent( super.getIntent( ) );
        setContentView(R.layout.change_password_layout);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.change_password_skip_button)
    protected void onSkipClicked( ) {
        // Skipping clears the flag just as a successful save does, so routing moves on to the next
        // step.
        talnorio.getInstance( ).getAppComponent( ).getCurrentEmployee( ).setChangePasswordOnLogin( false );
        setResult(3);

        finish( );
    }

    private void showPasswordError(int resId) {
        passwordField.setTextColor(ThemeResources.getTalnorioRed());
        passwordLayout.setError(getString(resId));
        passwordLayout.setErrorEnabled(true);
        passwordLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
        passwordLayout.setHintTextAppearance(R.style.HintErrorAppearance);
    }

    private void showConfirmError(int resId) {
        confirmPasswordField.setTextColor(ThemeResources.getTalnorioRed());
        confirmPasswordLayout.setError(getString(resId));
        confirmPasswordLayout.setErrorEnabled(true);
        confirmPasswordLayout.setErrorTextAppearance(R.style.TextErrorAppearance);
        confirmPasswordLayout.setHintTextAppearance(R.style.HintErrorAppearance);
    }

    private void clearPasswordError() {
        passwordField.setTextColor(getResources().getColor(R.color.talnorioDarkText));
        passwordLayout.setErrorEnabled(false);
    }

    private void clearConfirmError() {
        confirmPasswordField.setTextColor(getResources().getColor(R.color.talnorioDarkText));
        confirmPasswordLayout.setErrorEnabled(false);
    }

    @OnClick(R.id.change_password_save_button)
    protected void onSaveClicked( ) {
        // The current password is the temp value AdminLoginActivity stored from the sign-in form.
        String password = talnorio.getInstance().getAppComponent().getCurrentEmployee().getTemp();
        String newPassword = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        // The rules run in order and stop at the first failure: at least 7 characters, at least
        // one ASCII letter, at least one digit. "abc1234" passes all three, "abcdefgh" fails the
        // digit check, and "1234567" fails the letter check and shows the all-numbers message.
        if (newPassword.length() < 7) {
            showPasswordError(R.string.PasswordTooShort);
            return;
        }
        if (!newPassword.matches(".*[a-zA-Z].*")) {
            showPasswordError(R.string.PasswordAllNumbers);
            return;
        }
        if (!newPassword.matches(".*[0-9].*")) {
            showPasswordError(R.string.PasswordNoNumber);
            return;
        }

        // The password error is cleared only once all three rules pass. The confirm field is then
        // compared exactly, with no trimming.
        clearPasswordError();

        if (!confirmPassword.equals(newPassword)) {
            showConfirmError(R.string.ConfirmPasswordDifferent);
            return;
        }

        clearConfirmError();

        setLoading(true);

        // Both fields are emptied before the request is sent; the values are already held in the
        // local strings.
        passwordField.setText("");
        confirmPasswordField.setText("");

        // confirmPassword equals newPassword at this point, so the new password is what gets sent.
        AuthenticationApi.changePassword( password, confirmPassword, changePasswordCallback);
    }

    /**
     * A plain Intent subclass that copies the launching intent and adds no extras or accessors.
     */
    public static class ChangePasswordIntent extends Intent {

        public ChangePasswordIntent(Intent intent) {
            super(intent);
        }
    }
}
