/*
 * Connects EditCategoryFragment to its inflated layout. The constructor looks up four required
 * views by id, stores them in the fragment's fields, sends name-field text changes to
 * afterEditTextInput and sends delete-button clicks to tappedDelete. unbind reverses all of this
 * and may run only once, because a second call finds target null and throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCategoryFragment_ViewBinding implements Unbinder {
  private EditCategoryFragment target;

  private View editNameView;

  private TextWatcher editNameTextWatcher;

  private View deleteView;

  public EditCategoryFragment_ViewBinding(final EditCategoryFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws IllegalStateException if the id is missing from the
    // layout or the view has a different type.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_category_dialog_header, "field 'navHeader'", NavHeader.class);
    view = Utils.findRequiredView(source, R.id.edit_category_edit_text_name, "field 'editName' and method 'afterEditTextInput'");
    target.editName = Utils.castView(view, R.id.edit_category_edit_text_name, "field 'editName'", TextInputEditText.class);
    // The view is also kept here so unbind can still remove the watcher after the fragment field
    // has been nulled.
    editNameView = view;
    editNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Only afterTextChanged forwards, so the fragment is called once per edit, after the text
        // has changed.
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(editNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edit_category_button_delete, "field 'delete' and method 'tappedDelete'");
    target.delete = Utils.castView(view, R.id.edit_category_button_delete, "field 'delete'", Button.class);
    deleteView = view;
    // DebouncingOnClickListener ignores clicks that follow another click too quickly, so one tap
    // asks for delete once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedDelete();
      }
    });
    target.visibilitySwitch = Utils.findRequiredViewAsType(source, R.id.edit_category_switch, "field 'visibilitySwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    EditCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind fail at the check above.
    this.target = null;

    target.navHeader = null;
    target.editName = null;
    target.delete = null;
    target.visibilitySwitch = null;

    ((TextView) editNameView).removeTextChangedListener(editNameTextWatcher);
    editNameTextWatcher = null;
    editNameView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
