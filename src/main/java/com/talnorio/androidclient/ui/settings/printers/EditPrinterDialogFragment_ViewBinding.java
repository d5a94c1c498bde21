/*
 * Connects the dialog's layout views to EditPrinterDialogFragment's annotated fields and handlers.
 * The constructor finds each required view by id and casts it into its field. It adds a
 * TextWatcher to the name and IP fields that passes afterTextChanged to afterEditTextInput, and
 * puts debouncing click listeners on the delete, test-print and model views. Each view that gets a
 * listener is kept with it so unbind can remove it before nulling the fragment's fields. unbind
 * works only once.
 */
package com.talnorio.androidclient.ui.settings.printers;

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

public class EditPrinterDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private EditPrinterDialogFragment target;

  /**
   * Views with listeners are kept with their watchers so unbind removes exactly what was added
   * here.
   */
  private View viewEditName;
  private TextWatcher viewEditNameTextWatcher;
  private View viewEditIp;
  private TextWatcher viewEditIpTextWatcher;
  private View viewButtonDelete;
  private View viewButtonTest;
  private View viewModelLayout;

  public EditPrinterDialogFragment_ViewBinding(final EditPrinterDialogFragment target, View source) {
    this.target = target;

    View view;
    // A missing view fails with an error that names the field or method.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_printer_dialog_header, "field 'navHeader'", NavHeader.class);
    view = Utils.findRequiredView(source, R.id.edit_printer_edit_text_name, "field 'editName' and method 'afterEditTextInput'");
    target.editName = Utils.castView(view, R.id.edit_printer_edit_text_name, "field 'editName'", TextInputEditText.class);
    viewEditName = view;
    // Only afterTextChanged forwards, and it fires for every change, including setText calls in
    // code.
    viewEditNameTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterEditTextInput(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEditNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edit_printer_edit_text_ip, "field 'editIPAddress' and method 'afterEditTextInput'");
    target.editIPAddress = Utils.castView(view, R.id.edit_printer_edit_text_ip, "field 'editIPAddress'", TextInputEditText.class);
    viewEditIp = view;
    viewEditIpTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterEditTextInput(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEditIpTextWatcher);
    view = Utils.findRequiredView(source, R.id.edit_printer_button_delete, "field 'buttonDelete' and method 'onClickDelete'");
    target.buttonDelete = Utils.castView(view, R.id.edit_printer_button_delete, "field 'buttonDelete'", Button.class);
    viewButtonDelete = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not open two delete
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDelete();
      }
    });
    target.textModelName = Utils.findRequiredViewAsType(source, R.id.edit_printer_model_text, "field 'textModelName'", TextView.class);
    // The test button has no field and only gets a click handler.
    view = Utils.findRequiredView(source, R.id.edit_printer_button_test, "method 'onClickTestPrint'");
    viewButtonTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTestPrint();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_printer_model_layout, "method 'onClickPrinterModel'");
    viewModelLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPrinterModel();
      }
    });
  }

  @Override
  public void unbind() {
    EditPrinterDialogFragment target = this.target;
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields is why its dismiss checks them before use.
    target.navHeader = null;
    target.editName = null;
    target.editIPAddress = null;
    target.buttonDelete = null;
    target.textModelName = null;

    ((TextView) viewEditName).removeTextChangedListener(viewEditNameTextWatcher);
    viewEditNameTextWatcher = null;
    viewEditName = null;
    ((TextView) viewEditIp).removeTextChangedListener(viewEditIpTextWatcher);
    viewEditIpTextWatcher = null;
    viewEditIp = null;
    viewButtonDelete.setOnClickListener(null);
    viewButtonDelete = null;
    viewButtonTest.setOnClickListener(null);
    viewButtonTest = null;
    viewModelLayout.setOnClickListener(null);
    viewModelLayout = null;
  }
}
