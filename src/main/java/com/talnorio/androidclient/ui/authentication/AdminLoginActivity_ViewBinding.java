/*
 * Generated ButterKnife binder for AdminLoginActivity. The constructor looks up each view in the
 * given source view, assigns it to the activity's fields, and attaches click listeners for
 * sign-in, back and forgot password. The views that got listeners are kept here so unbind can
 * detach them. unbind also nulls every bound field, and a second unbind throws
 * IllegalStateException.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdminLoginActivity_ViewBinding implements Unbinder {
    private AdminLoginActivity target;

    private View backButtonView;
    private View forgotPasswordView;
    private View signInButtonView;

    public AdminLoginActivity_ViewBinding(final AdminLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView and findRequiredViewAsType throw when the id is absent from the layout
        // or the view has another type. The quoted text names the field in that error.
        target.editForm = Utils.findRequiredView(source, R.id.admin_login_auth_layout, "field 'editForm'");
        target.dateTimeView = Utils.findRequiredViewAsType(source, R.id.admin_login_datetime_text_view, "field 'dateTimeView'", TextView.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.admin_login_email_edit_text, "field 'emailEditText'", EditText.class);
        target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.admin_login_password_layout, "field 'passwordLayout'", TextInputLayout.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.admin_login_password_edit_text, "field 'passwordEditText'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.admin_login_signin_button, "field 'signInButton' and method 'attemptLogin'");
        target.signInButton = Utils.castView(view, R.id.admin_login_signin_button, "field 'signInButton'", Button.class);
        signInButtonView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a rapid double tap calls attemptLogin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.attemptLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.admin_login_back_button, "field 'backButton' and method 'onBackButtonClicked'");
        target.backButton = Utils.castView(view, R.id.admin_login_back_button, "field 'backButton'", ImageButton.class);
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.admin_login_forget_password, "field 'forgotPassword' and method 'forgetPassword'");
        // forgotPassword is a plain View, so no cast is needed.
        target.forgotPassword = view;
        forgotPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.forgetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        AdminLoginActivity target = this.target;
        // target is cleared before the fields, so a repeat call hits this check instead of
        // touching the views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editForm = null;
        target.dateTimeView = null;
        target.emailEditText = null;
        target.passwordLayout = null;
        target.passwordEditText = null;
        target.signInButton = null;
        target.backButton = null;
        target.forgotPassword = null;

        // Removing the listeners stops these views from keeping references into the activity.
        signInButtonView.setOnClickListener(null);
        signInButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
    }
}
