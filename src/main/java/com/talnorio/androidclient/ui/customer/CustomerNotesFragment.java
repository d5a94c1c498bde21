/*
 * Edits a customer's notes in a text field and keeps the trimmed current text in userComment,
 * which callers read through getUserComment. setCustomer must run before the view is created,
 * because it seeds userComment, which onViewCreated copies into the field. The clear button
 * empties both the field and the stored text.
 */
package com.talnorio.androidclient.ui.customer;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;

import unnamed.BaseFragment;

public class CustomerNotesFragment extends BaseFragment {
    @BindView(R.id.customer_notes_notes_edit) EditText notesEdit;
    private String userComment;

    private Customer customer;

    public static CustomerNotesFragment newInstance() {
        return new CustomerNotesFragment();
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        // A missing comment becomes an empty string, so getUserComment returns null only if
        // setCustomer was never called.
        this.userComment = customer.getUserComment() != null ? customer.getUserComment() : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_notes_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        notesEdit.setText(userComment);
    }

    @OnClick(R.id.customer_notes_clear_button)
    void onTappedClear() {
        // Setting the text also fires onNotesChanged, which stores the trimmed empty text again.
        notesEdit.setText(userComment = "");
    }

    @OnTextChanged(R.id.customer_notes_notes_edit)
    void onNotesChanged(Editable editor) {
        // The text is trimmed on every change, so the stored value can differ from what is
        // displayed. For example, " note " is stored as "note".
        userComment = editor.toString().trim();
    }

    public String getUserComment() {
        return userComment;
    }
}
