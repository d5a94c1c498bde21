/*
 * Connects CustomerNotesFragment's notes field and clear button. It assigns the field, adds a
 * TextWatcher that forwards each text change to onNotesChanged, and routes clear-button clicks to
 * onTappedClear. unbind removes the watcher and the click listener, nulls the references, and
 * throws if the bindings were already cleared.
 */
package com.talnorio.androidclient.ui.customer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomerNotesFragment_ViewBinding implements Unbinder {
  private CustomerNotesFragment target;

  private View notesEditView;

  private TextWatcher notesEditTextWatcher;

  private View clearButtonView;

  public CustomerNotesFragment_ViewBinding(final CustomerNotesFragment target, View source) {
    this.target = target;

    View view;
    // The lookup is assigned to view inline so the same view can receive the watcher below.
    target.notesEdit = Utils.castView(view = Utils.findRequiredView(source, R.id.customer_notes_notes_edit, "field 'notesEdit' and method 'onNotesChanged'"), R.id.customer_notes_notes_edit, "field 'notesEdit'", EditText.class);
    notesEditView = view;
    notesEditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged is forwarded. castParam checks that the reported text is an Editable
        // before passing it to the handler.
        target.onNotesChanged(Utils.castParam(p0, "onTextChanged", 0, "onNotesChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(notesEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.customer_notes_clear_button, "method 'onTappedClear'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTappedClear();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerNotesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notesEdit = null;

    ((TextView) notesEditView).removeTextChangedListener(notesEditTextWatcher);
    notesEditTextWatcher = null;
    notesEditView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
