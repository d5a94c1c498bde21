/*
 * Binds the views of the edit-employee layout to the fields of an EditEmployeeFragment and wires
 * their callbacks to the fragment's methods. The constructor looks up each view by id and assigns
 * it to the fragment. It attaches text watchers to the six detail fields and the two PIN fields,
 * and debounced click listeners to the PIN fields and two buttons. It keeps its own reference to
 * each listening view and its watcher so that unbind can detach exactly those listeners. unbind
 * reverses the work, clearing the fragment's view fields, and may run only once per binding.
 */
package com.talnorio.androidclient.ui.employee;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditEmployeeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. It stays set until unbind, where null marks the binding as
   * already cleared.
   */
  private EditEmployeeFragment target;

  /**
   * Each listening view is stored with its watcher, because removeTextChangedListener needs the
   * same watcher instance that was added.
   */
  private View employeeIdView;

  private TextWatcher employeeIdTextWatcher;

  private View firstNameView;

  private TextWatcher firstNameTextWatcher;

  private View lastNameView;

  private TextWatcher lastNameTextWatcher;

  private View emailView;

  private TextWatcher emailTextWatcher;

  private View phoneView;

  private TextWatcher phoneTextWatcher;

  private View descriptionView;

  private TextWatcher descriptionTextWatcher;

  private View pinView;

  private TextWatcher pinTextWatcher;

  private View pinConfirmView;

  private TextWatcher pinConfirmTextWatcher;

  /**
   * The delete and change-password buttons take only click listeners, so no watcher is kept for
   * them.
   */
  private View deleteButtonView;

  private View changePasswordView;

  /**
   * Utils.findRequiredView throws if an id is absent from source, and castView throws if the view
   * is of another type, so the layout must contain every id used here. The description string
   * names the field and methods in that error.
   */
  public EditEmployeeFragment_ViewBinding(final EditEmployeeFragment target, View source) {
    this.target = target;

    View view;
    // The nav header only gets assigned and has no listener, so no view reference is kept for it.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_employee_nav_header, "field 'navHeader'", NavHeader.class);
    view = Utils.findRequiredView(source, R.id.employee_id_edit, "field 'editEmployeeID' and method 'afterEditTextInput'");
    target.editEmployeeID = Utils.castView(view, R.id.employee_id_edit, "field 'editEmployeeID'", TextInputEditText.class);
    employeeIdView = view;
    // Only afterTextChanged forwards anything; the two other callbacks are empty.
    employeeIdTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // All six detail fields call the same afterEditTextInput with only the Editable, so the
        // fragment gets no field identity from this call.
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(employeeIdTextWatcher);
    view = Utils.findRequiredView(source, R.id.employee_firstname_edit, "field 'editFirstName' and method 'afterEditTextInput'");
    target.editFirstName = Utils.castView(view, R.id.employee_firstname_edit, "field 'editFirstName'", TextInputEditText.class);
    firstNameView = view;
    firstNameTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(firstNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.employee_lastname_edit, "field 'editLastName' and method 'afterEditTextInput'");
    target.editLastName = Utils.castView(view, R.id.employee_lastname_edit, "field 'editLastName'", TextInputEditText.class);
    lastNameView = view;
    lastNameTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(lastNameTextWatcher);
    // The active switch is bound without a listener and is only nulled in unbind.
    target.activeSwitch = Utils.findRequiredViewAsType(source, R.id.edit_employee_active_switch, "field 'activeSwitch'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.employee_email_edit, "field 'editEmail' and method 'afterEditTextInput'");
    target.editEmail = Utils.castView(view, R.id.employee_email_edit, "field 'editEmail'", TextInputEditText.class);
    emailView = view;
    emailTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    view = Utils.findRequiredView(source, R.id.employee_mobile_phone_edit, "field 'editPhone' and method 'afterEditTextInput'");
    target.editPhone = Utils.castView(view, R.id.employee_mobile_phone_edit, "field 'editPhone'", TextInputEditText.class);
    phoneView = view;
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.employee_description_edit, "field 'editDescription' and method 'afterEditTextInput'");
    target.editDescription = Utils.castView(view, R.id.employee_description_edit, "field 'editDescription'", TextInputEditText.class);
    descriptionView = view;
    descriptionTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditTextInput(editable);
      }
    };
    ((TextView) view).addTextChangedListener(descriptionTextWatcher);
    // The PIN field is the first view here with both a click listener and a text watcher, and
    // unbind clears both.
    view = Utils.findRequiredView(source, R.id.employee_digit_pin_edit, "field 'editPIN', method 'onPINTapped', method 'afterEditPIN', and method 'afterEditPin'");
    target.editPIN = Utils.castView(view, R.id.employee_digit_pin_edit, "field 'editPIN'", TextInputEditText.class);
    pinView = view;
    // DebouncingOnClickListener drops taps that follow too quickly on an earlier one, so a double
    // tap runs onPINTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPINTapped();
      }
    });
    pinTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Both PIN callbacks get the same Editable on each change, afterEditPIN first and then
        // afterEditPin.
        target.afterEditPIN(editable);
        target.afterEditPin(editable);
      }
    };
    ((TextView) view).addTextChangedListener(pinTextWatcher);
    // The confirm-PIN field follows the same pattern as the PIN field, but its watcher forwards to
    // a single method.
    view = Utils.findRequiredView(source, R.id.employee_confirm_pin_edit, "field 'editPINConfirm', method 'onPINConfirmTapped', and method 'afterEditPINConfirm'");
    target.editPINConfirm = Utils.castView(view, R.id.employee_confirm_pin_edit, "field 'editPINConfirm'", TextInputEditText.class);
    pinConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPINConfirmTapped();
      }
    });
    pinConfirmTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterEditPINConfirm(editable);
      }
    };
    ((TextView) view).addTextChangedListener(pinConfirmTextWatcher);
    view = Utils.findRequiredView(source, R.id.employee_delete_button, "field 'deleteButton' and method 'tappedDelete'");
    target.deleteButton = Utils.castView(view, R.id.employee_delete_button, "field 'deleteButton'", TextViewButton.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tappedDelete();
      }
    });
    // pinLayout, roleButton and progressBar get no listeners, so unbind only has to null them.
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.employee_edit_pin_layout, "field 'pinLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.employee_password_button, "field 'buttonChangePassword' and method 'onPasswordTapped'");
    target.buttonChangePassword = Utils.castView(view, R.id.employee_password_button, "field 'buttonChangePassword'", TextViewButton.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPasswordTapped();
      }
    });
    target.roleButton = Utils.findRequiredViewAsType(source, R.id.employee_roles_layout, "field 'roleButton'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.edit_employee_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EditEmployeeFragment target = this.target;
    // A second call throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the rest of the work, so a later call fails even if an earlier step
    // here throws.
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after its layout is gone.
    target.navHeader = null;
    target.editEmployeeID = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.activeSwitch = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editDescription = null;
    target.editPIN = null;
    target.editPINConfirm = null;
    target.deleteButton = null;
    target.pinLayout = null;
    target.buttonChangePassword = null;
    target.roleButton = null;
    target.progressBar = null;

    ((TextView) employeeIdView).removeTextChangedListener(employeeIdTextWatcher);
    // The watcher is removed first, then both references are dropped so this binding no longer
    // keeps the view alive.
    employeeIdTextWatcher = null;
    employeeIdView = null;
    ((TextView) firstNameView).removeTextChangedListener(firstNameTextWatcher);
    firstNameTextWatcher = null;
    firstNameView = null;
    ((TextView) lastNameView).removeTextChangedListener(lastNameTextWatcher);
    lastNameTextWatcher = null;
    lastNameView = null;
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;
    ((TextView) descriptionView).removeTextChangedListener(descriptionTextWatcher);
    descriptionTextWatcher = null;
    descriptionView = null;
    // Both the click listener and the watcher come off the PIN field, matching the two listeners
    // set in the constructor.
    pinView.setOnClickListener(null);
    ((TextView) pinView).removeTextChangedListener(pinTextWatcher);
    pinTextWatcher = null;
    pinView = null;
    pinConfirmView.setOnClickListener(null);
    ((TextView) pinConfirmView).removeTextChangedListener(pinConfirmTextWatcher);
    pinConfirmTextWatcher = null;
    pinConfirmView = null;
    // The two buttons had only click listeners, so clearing those is enough.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
  }
}
