/*
 * Binds EditOrderTypeFragment's fields to views under a given root view, routes the name field's
 * text changes to afterEditTextInput and routes delete button taps to deleteTapped. The
 * constructor makes these links and keeps the views it listens to, so unbind can later detach the
 * listeners and clear the fields, once only.
 */
package com.talnorio.androidclient.ui.settings.ordertypes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditOrderTypeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private EditOrderTypeFragment target;

    /**
     * Kept so unbind can remove exactly the watcher that was added here.
     */
    private View nameView;
    private TextWatcher nameWatcher;
    private View btnDelete;

    public EditOrderTypeFragment_ViewBinding( final EditOrderTypeFragment target,  View source) {
        this.target = target;

        target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_order_type_header, "field 'navHeader'", NavHeader.class);
        View view;
        // Each required lookup fails if the id is missing from the layout, and its message names
        // the field and method the view was meant for.
        view = Utils.findRequiredView(source, R.id.edit_order_type_name, "field 'editName' and method 'afterEditTextInput'");
        target.editName = Utils.castView(view, R.id.edit_order_type_name, "field 'editName'", TextInputEditText.class);
        nameView = view;
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Only the after-change callback is forwarded, so afterEditTextInput runs once per
            // change, after the text is already updated.
            @Override
            public void afterTextChanged(Editable editable) {
                target.afterEditTextInput(editable);
            }
        };
        ((TextView) view).addTextChangedListener(nameWatcher);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.edit_order_type_recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.edit_order_type_delete_button, "field 'btnDelete' and method 'deleteTapped'");
        target.btnDelete = Utils.castView(view, R.id.edit_order_type_delete_button, "field 'btnDelete'", TextViewButton.class);
        btnDelete = view;
        // The debouncing listener ignores a further click until the first has been handled, so one
        // tap opens a single delete dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.deleteTapped();
            }
        });
    }

    @Override
    public void unbind() {
        EditOrderTypeFragment target = this.target;
        // A second unbind throws, since the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navHeader = null;
        target.editName = null;
        target.recyclerView = null;
        target.btnDelete = null;

        ((TextView) nameView).removeTextChangedListener(nameWatcher);
        nameWatcher = null;
        nameView = null;

        // Removing the click listener stops the button from calling back into the fragment after
        // unbinding.
        btnDelete.setOnClickListener(null);
        btnDelete = null;
    }
}
