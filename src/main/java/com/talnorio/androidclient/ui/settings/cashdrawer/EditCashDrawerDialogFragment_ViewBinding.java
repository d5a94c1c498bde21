/*
 * Binds the dialog's header, name field and delete button from its view and wires two listeners.
 * Changes to the name text call afterEditTextInput and delete clicks call tappedDelete. The views
 * carrying listeners are kept so unbind can detach them along with clearing the fields.
 */
package com.talnorio.androidclient.ui.settings.cashdrawer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCashDrawerDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private EditCashDrawerDialogFragment target;

    /**
     * These two views are kept only so unbind can remove the listeners attached to them.
     */
    private View nameEditView;
    private View deleteView;

    /**
     * Kept so the exact watcher instance can be removed on unbind.
     */
    private TextWatcher nameWatcher;

    public EditCashDrawerDialogFragment_ViewBinding(EditCashDrawerDialogFragment target, View source) {
        this.target = target;

        target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_cash_drawer_dialog_header, "field 'navHeader'", NavHeader.class);
        View view;
        // Required lookups throw if the layout lacks the view, and the message names both the
        // field and the method that depend on it.
        view = Utils.findRequiredView(source, R.id.edit_cash_drawer_name_edit_text, "field 'editTextName' and method 'afterEditTextInput'");
        target.editTextName = Utils.castView(view, R.id.edit_cash_drawer_name_edit_text, "field 'editTextName'", EditText.class);
        nameEditView = view;
        // Only onTextChanged forwards to the dialog; the other two callbacks do nothing.
        nameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // castParam checks that the CharSequence is an Editable before passing it, which
                // holds for an EditText's text.
                target.afterEditTextInput(Utils.castParam(p0, "onTextChanged", 0, "afterEditTextInput", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(nameWatcher);
        view = Utils.findRequiredView(source, R.id.edit_cash_drawer_delete_button, "field 'btnDelete' and method 'tappedDelete'");
        target.btnDelete = Utils.castView(view, R.id.edit_cash_drawer_delete_button, "field 'btnDelete'", Button.class);
        deleteView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on
        // the next main-thread message, so a double tap opens one delete dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tappedDelete();
            }
        });
    }

    @Override
    public void unbind() {
        EditCashDrawerDialogFragment target = this.target;
        // Calling unbind twice throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.navHeader = null;
        target.editTextName = null;
        target.btnDelete = null;

        ((TextView) nameEditView).removeTextChangedListener(nameWatcher);
        // The watcher is removed first, then released, so later text changes no longer reach the
        // dialog.
        nameWatcher = null;
        nameEditView = null;
        // Clearing the click listener stops further tappedDelete calls on a dialog whose fields
        // are now null.
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
