/*
 * Generated ButterKnife binder for ChangePasswordActivity. The constructor finds the two password
 * layouts and fields, plus the skip and save views, in the source view and stores them on the
 * activity. Clicks on skip and save go to onSkipClicked and onSaveClicked. unbind nulls the
 * activity's fields, detaches both listeners and clears its own references, and calling it twice
 * throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    private View skipButtonView;
    private View saveButtonView;

    public ChangePasswordActivity_ViewBinding( final ChangePasswordActivity target, View source ) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view is not of the requested type. A
        // layout that drops one of these ids therefore fails at bind time in onCreate.
        target.passwordLayout = Utils.findRequiredViewAsType( source, R.id.change_password_password_layout, "field 'passwordLayout'", TextInputLayout.class );
        target.passwordField = Utils.findRequiredViewAsType( source, R.id.change_password_password_edit_text, "field 'passwordField'", TextInputEditText.class );
        target.confirmPasswordLayout = Utils.findRequiredViewAsType( source, R.id.change_password_confirm_password_layout, "field 'confirmPasswordLayout'", TextInputLayout.class );
        target.confirmPasswordField = Utils.findRequiredViewAsType( source, R.id.change_password_confirm_password_edit_text, "field 'confirmPasswordField'", TextInputEditText.class );
        view = Utils.findRequiredView( source, R.id.change_password_skip_button, "field 'skipButton' and method 'onSkipClicked'" );
        target.skipButton = Utils.castView( view, R.id.change_password_skip_button, "field 'skipButton'", TextView.class );
        skipButtonView = view;
        // Debounced, so a quick double tap on skip or save is delivered once.
        view.setOnClickListener(
                new DebouncingOnClickListener( ) {
                    @Override
                    public void doClick( View view ) {
                        target.onSkipClicked( );
                    }
                } );
        view = Utils.findRequiredView( source, R.id.change_password_save_button, "field 'saveButton' and method 'onSaveClicked'" );
        target.saveButton = Utils.castView( view, R.id.change_password_save_button, "field 'saveButton'", TextView.class );
        saveButtonView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener( ) {
                    @Override
                    public void doClick( View view ) {
                        target.onSaveClicked( );
                    }
                } );
    }

    @Override
    public void unbind( ) {
        ChangePasswordActivity target = this.target;
        if( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        // target is cleared first, so a repeat call fails at the check above.
        this.target = null;

        target.passwordLayout = null;
        target.passwordField = null;
        target.confirmPasswordLayout = null;
        target.confirmPasswordField = null;
        target.skipButton = null;
        target.saveButton = null;

        // Only skip and save had listeners, so only those two are detached.
        skipButtonView.setOnClickListener( null );
        skipButtonView = null;
        saveButtonView.setOnClickListener( null );
        saveButtonView = null;
    }
}
