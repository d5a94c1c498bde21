/*
 * Wires EditTagFragment's header, name field and delete button to the inflated layout. Every
 * finished text change in the name field is forwarded to afterEditTextInput, and delete clicks go
 * to tappedDelete through a debouncing listener. The watcher and the two views are kept in fields
 * so unbind can detach exactly what was attached.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditTagFragment_ViewBinding implements Unbinder {
  private EditTagFragment target;

  private View editNameView;
  private TextWatcher nameTextWatcher;
  private View deleteButtonView;

  public EditTagFragment_ViewBinding(final EditTagFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_tag_dialog_header, "field 'navHeader'", NavHeader.class);
    View view;
    view = Utils.findRequiredView(source, R.id.edit_tag_edit_text_name, "field 'editName' and method 'afterEditTextInput'");
    target.editName = Utils.castView(view, R.id.edit_tag_edit_text_name, "field 'editName'", TextInputEditText.class);
    editNameView = view;
    // Only afterTextChanged forwards; the other two callbacks are empty. It fires for text set
    // from code as well as typed text.
    nameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterEditTextInput(s);
      }
    };
    ((TextView) view).addTextChangedListener(nameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edit_tag_delete_button, "field 'buttonDelete' and method 'tappedDelete'");
    target.buttonDelete = Utils.castView(view, R.id.edit_tag_delete_button, "field 'buttonDelete'", Button.class);
    deleteButtonView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread has
    // handled the first one, so a double tap opens one delete dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tappedDelete();
      }
    });
  }

  @Override
  public void unbind() {
    EditTagFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.editName = null;
    target.buttonDelete = null;

    ((TextView) editNameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    editNameView = null;
    // The click listener is removed, as the text watcher is just above, so the views no longer
    // call into the fragment after unbind.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
