/*
 * Binds EditServiceChargeFragment to its layout with ButterKnife. The constructor looks up each
 * required view in source, assigns it to the fragment's field, and attaches two listeners. A text
 * watcher on the name field forwards afterTextChanged to afterEditTextInput, and a debouncing
 * click listener on the delete button calls deleteTapped. unbind clears the fields and detaches
 * both listeners, which is why the listened-to views and the watcher are kept here.
 */
package com.talnorio.androidclient.ui.settings.servicecharges;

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

public class EditServiceChargeFragment_ViewBinding implements Unbinder {
    private EditServiceChargeFragment target;

    /**
     * Kept only so unbind can detach the listener from the same view it was added to.
     */
    private View editNameView;
    private TextWatcher editNameTextWatcher;
    private View deleteButtonView;

    public EditServiceChargeFragment_ViewBinding(final EditServiceChargeFragment target, View source) {
        this.target = target;

        View view;
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_service_charge_header, "field 'navHeader'", NavHeader.class);
        // findRequiredView fails if the id is missing from source, so the layout must contain
        // every bound id.
        view = Utils.findRequiredView(source, R.id.edit_service_charge_name, "field 'editName' and method 'afterEditTextInput'");
        target.editName = Utils.castView(view, R.id.edit_service_charge_name, "field 'editName'", TextInputEditText.class);
        editNameView = view;
        // Only afterTextChanged forwards to the fragment; the other two callbacks do nothing.
        editNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.afterEditTextInput(p0);
            }
        };
        ((TextView) view).addTextChangedListener(editNameTextWatcher);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.edit_service_charge_recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.edit_service_charge_delete_button, "field 'btnDelete' and method 'deleteTapped'");
        target.btnDelete = Utils.castView(view, R.id.edit_service_charge_delete_button, "field 'btnDelete'", TextViewButton.class);
        deleteButtonView = view;
        // The debouncing listener passes rapid repeat taps on to deleteTapped only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteTapped();
            }
        });
    }

    @Override
    public void unbind() {
        EditServiceChargeFragment target = this.target;
        // A second unbind call throws, because the target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so further unbind calls are refused.
        this.target = null;

        target.navHeader = null;
        target.editName = null;
        target.recyclerView = null;
        target.btnDelete = null;

        ((TextView) editNameView).removeTextChangedListener(editNameTextWatcher);
        editNameTextWatcher = null;
        editNameView = null;
        // Removes the delete click listener so the button no longer refers to the released
        // fragment.
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
