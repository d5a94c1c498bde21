/*
 * Edits one employee record held by EmployeeRoleEditViewModel inside a host NavDialogFragment. The
 * record is either a new one with no id or an existing one. updateView copies the employee into
 * the form, and each edit marks the view model as having pending changes. handleSave validates the
 * fields, copies them back into the employee and calls EmployeeApi's add or edit, depending on
 * whether the id is null. The Retrofit callbacks then update AppData's employee list, save it, ask
 * the grandparent RefreshCallback to refresh and close the host. The pinChanged flag records
 * whether the masked PIN fields were touched, and it decides both PIN validation and whether a PIN
 * is sent.
 */
package com.talnorio.androidclient.ui.employee;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.util.Objects;

import org.apache.commons.collections4.IterableUtils;

import unnamed.AlertDialogs;
import unnamed.AppException;
import unnamed.AppData;
import unnamed.AppViewModelFactory;
import unnamed.BaseResponse;
import unnamed.AddCategoryResponse;
import unnamed.EditFingerPrintFragment;
import unnamed.EditPasswordFragment;
import unnamed.EmailValidator;
import unnamed.EmployeeApi;
import unnamed.EmployeeRoleEditViewModel;
import unnamed.Logger;
import unnamed.NavDialogFragment;
import unnamed.SizedDialogFragment;
import unnamed.TerminalFeature;
import unnamed.ThreadUtil;
import unnamed.ViewUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AlertDialogs.ConfirmationListener so that the unsaved-changes and delete dialogs
 * report back through onSaveRequested, onDiscardRequested, onDeleteRequested and the two cancel
 * methods.
 */
public class EditEmployeeFragment
	extends SizedDialogFragment
	implements AlertDialogs.ConfirmationListener {

	/**
	 * getCallback looks for this on the fragment two levels up and falls back to a no-op, so the
	 * callbacks can call setNeedsRefresh without a null check.
	 */
	public interface RefreshCallback {
		void setNeedsRefresh(boolean needsRefresh);
	}

	@BindView(R.id.employee_firstname_edit)
	TextInputEditText   editFirstName;
	@BindView(R.id.employee_lastname_edit)
	TextInputEditText   editLastName;
	@BindView(R.id.employee_id_edit)
	TextInputEditText   editEmployeeID;
	@BindView(R.id.employee_confirm_pin_edit)
	TextInputEditText   editPINConfirm;
	@BindView(R.id.employee_digit_pin_edit)
	TextInputEditText   editPIN;
	@BindView(R.id.employee_email_edit)
	TextInputEditText   editEmail;
	@BindView(R.id.employee_mobile_phone_edit)
	TextInputEditText   editPhone;
	@BindView(R.id.edit_employee_active_switch)
	SwitchCompat        activeSwitch;
	@BindView(R.id.employee_description_edit)
	TextInputEditText   editDescription;
	@BindView(R.id.employee_roles_layout)
	RelativeLayout      roleButton;
	@BindView(R.id.employee_password_button)
	TextViewButton      buttonChangePassword;
	@BindView(R.id.employee_delete_button)
	TextViewButton      deleteButton;
	@BindView(R.id.edit_employee_nav_header)
	NavHeader           navHeader;
	@BindView(R.id.edit_employee_progress_bar)
	ProgressBar         progressBar;
	@BindView(R.id.employee_edit_pin_layout)
	LinearLayout        pinLayout;

	/**
	 * Set by updateHeader from the nav header's save button. It is disabled while a save request
	 * runs, and every outcome of the create and update callbacks enables it again.
	 */
	private TextView    saveButton;
	/**
	 * True once either PIN field was tapped or the PIN text changed after updateView. While it is
	 * false, isPinInputValid skips its checks and handleSave sends an empty access PIN.
	 */
	private boolean     pinChanged;

	@Override
	public EmployeeRoleEditViewModel getViewModel() {
		return (EmployeeRoleEditViewModel) super.getViewModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The factory is handed the fragment arguments; ViewModelProviders keeps the same view
		// model instance for this fragment across configuration changes.
		AppViewModelFactory factory = new AppViewModelFactory(talnorio.getInstance(), getArguments());
		setViewModel(ViewModelProviders.of(this, factory).get(EmployeeRoleEditViewModel.class));
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_employee_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		editPIN.setTextColor(ContextCompat.getColor(view.getContext(), R.color.talnorioBlue));
		editPINConfirm.setTextColor(ContextCompat.getColor(view.getContext(), R.color.talnorioBlue));

		// updateView runs before the switch listener is attached, so its setChecked call does not
		// reach onActiveChanged and mark a pending change.
		updateHeader();
		updateView();
		roleButton.setOnClickListener(this::onRoleButtonClicked);
		activeSwitch.setOnCheckedChangeListener(this::onActiveChanged);
		setupFingerprintButton(view);
	}

	private void onRoleButtonClicked(View view) {
		openRoleSelection();
	}

	private void onActiveChanged(CompoundButton compoundButton, boolean isChecked) {
		// The text fields reach the employee only in handleSave, but the active flag is written
		// into the employee as soon as the switch is toggled.
		getViewModel().setPendingChange(true);
		getViewModel().getEmployee().setIsActive(isChecked);
	}

	private void setupFingerprintButton(View view) {

		View fingerprintButton = view.findViewById(R.id.edit_employee_add_fingerprint);

		// Without the fingerprint-reader feature the button is left untouched and gets no click
		// listener.
		if (!talnorio.getInstance().getTerminalFeature().requiresFeature(TerminalFeature.FeatureType.FingerPrintReader))
			return;

		fingerprintButton.setVisibility(View.VISIBLE);
		fingerprintButton.setOnClickListener(this::onFingerprintClicked);
	}

	private void onFingerprintClicked(View view) {

		Employee e = getViewModel().getEmployee();
		// A new employee has no id yet, so a snackbar is shown instead of opening the fingerprint
		// page.
		if (e.getId() == null) {
			Context context = getContext();
			if (context != null)
				ViewUtil.showSnackbar((Activity)context, R.string.error_edit_employee_no_id);
			return;
		}

		EditFingerPrintFragment fingerprintFragment = EditFingerPrintFragment.Companion.newInstance(e);
		// With no host fragment, the tap does nothing.
		NavDialogFragment hostFragment = getHostFragment();
		if (hostFragment != null)
			hostFragment.showFragment(fingerprintFragment);
	}

	private void onCancelClicked(View view) {
		handleCancel();
	}

	private void updateHeader() {

		// Cancel goes through handleCancel, which asks about unsaved changes first; save goes
		// through handleSave.
		navHeader.addLeftCancelButton(this::onCancelClicked);
		saveButton = navHeader.addRightSaveButton(this::onSaveClicked);
	}

	private void onSaveClicked(View view) {
		handleSave();
	}

	/*
	updateView sets up the EmployeeDetails with the employee being edited/created. This normally just means setting the text on the
	EditTexts, etc. in this Fragment's views.
	 */
	private void updateView() {

		Employee employee = getViewModel().getEmployee();

		// A PIN counts as set when the employee reports one or carries a non-empty access PIN. The
		// fields then show six mask dots instead of the real value, and handleSave and the tap
		// handlers recognise the mask by its dot character.
		if (employee.hasPin() || (employee.getAccessPin() != null && employee.getAccessPin().length() > 0)) {
			editPIN.setText("●●●●●●");
			editPINConfirm.setText("●●●●●●");
		}
		else {
			editPIN.setText("");
			editPINConfirm.setText("");
		}

		Long id = employee.getId();
		talnorio app = talnorio.getInstance();
		AppData data = app.getAppComponent();
		Employee currentEmployee = data.getCurrentEmployee();
		// The logged-in user can't deactivate their own account here.
		activeSwitch.setEnabled(!employee.isLoggedInUser());
		activeSwitch.setChecked(employee.isActive());

		// if this is a new user, not yet saved on the server
		if (id == null) {
			navHeader.setCenterTitleText(getString(R.string.NewEmployee));

			// INVISIBLE, not GONE, so the delete button keeps its space in the layout.
			deleteButton.setVisibility(View.INVISIBLE);
			setPasswordButtonVisible(false);
		}
		else { // existing user
			navHeader.setCenterTitleText(employee.getUserName());

			editFirstName.setText(employee.getUserFirstName());
			editLastName.setText(employee.getUserLastName());
			editEmployeeID.setText(employee.getEmployeeNumber());
			editEmail.setText(employee.getEmail());
			editPhone.setText(employee.getPhoneNumber());
			editDescription.setText(employee.getJobDescription());

			// the currently logged in user without the ManageEmployee permission may edit their own info,
			// but not change their own roles nor delete their own account
			if (employee.isLoggedInUser() && !currentEmployee.getPermission(EmployeePermissions.Permission.ManageEmployee)) {
				roleButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
			else {
				roleButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
			}

			// Password changes are offered only on one's own record and only with store-admin
			// access; for a new employee the button is hidden above.
			boolean shouldShowPasswordButton =
					employee.isLoggedInUser() &&
					currentEmployee.getPermission(EmployeePermissions.Permission.StoreAdminAccess);
			setPasswordButtonVisible(shouldShowPasswordButton);
		}

		// Setting the field texts above can fire the text-change bindings, which set a pending
		// change and pinChanged. Both are cleared last so that a freshly loaded form counts as
		// unchanged.
		getViewModel().setPendingChange(false);
		pinChanged = false;
	}

	private void setPasswordButtonVisible(boolean visible) {
		buttonChangePassword.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void showChangePasswordDialog() {
		EditPasswordFragment fragment = new EditPasswordFragment();
		fragment.setEmployee(getViewModel().getEmployee());

		// Shown in the host, as the fingerprint page is: the password page goes back to it.
		NavDialogFragment hostFragment = getHostFragment();
		if (hostFragment != null)
			hostFragment.showFragment(fragment);
	}

	/**
	 * Checks the validity of the EditTexts.
	 * The Employee's roles are checked for count only.
	 * @return Whether or not all of the inputs are valid.
	 */
	private boolean isBasicInputValid() {

		// Checks run in a fixed order and stop at the first failure, so each save attempt shows
		// one message. For example, an empty first name together with an empty last name shows
		// only the first-name message.
		if (editFirstName.length() == 0) {
			showMessage(getString(R.string.EmployeeNoFirstNameMessage));
			return false;
		}
		else {
			if (editLastName.length() == 0) {
				showMessage(getString(R.string.EmployeeNoLastNameMessage));
				return false;
			}
			else {

				// Length counts raw characters before handleSave trims them, so "  42" passes here
				// as 4 characters. The employee number must be 1 to 10 characters long.
				if (editEmployeeID.getText().length() == 0 || editEmployeeID.getText().length() > 10) {
					showMessage(getString(R.string.ErrorEmployeeIdMessage));
					return false;
				}
				else {
					// Roles are read from the view model's employee, not from a field in this
					// form.
					if (getViewModel().getEmployee().numRoles() < 1) {
						showMessage(getString(R.string.EmployeeNoRoleSelectedMessage));
						return false;
					}
					else {
						// An email is required only for an employee with admin access, but any
						// email that is given must pass the format check.
						if (editEmail.length() == 0 && getViewModel().getEmployee().hasAdminAccess()) {
							showMessage(getString(R.string.EmployeeNoEmailMessage));
							return false;
						}

						if (editEmail.length() > 0 && !EmailValidator.isValidEmail(editEmail.getText().toString())) {
							showMessage(getString(R.string.InvalidEmailMessage));
							return false;
						}

						// A new employee must have a PIN even when pinChanged is false, and
						// isPinInputValid alone would let that case through.
						boolean isNewEmployee = getViewModel().getEmployee().getId() == null;
						if (isNewEmployee && editPIN.length() == 0) {
							showMessage(getString(R.string.EmployeeNoPIN));
							return false;
						}

						return isPinInputValid();
					}
				}
			}
		}
	}

	private boolean isPinInputValid() {

		// PIN rules apply only while the PIN section is not GONE and the PIN was touched, so an
		// untouched masked PIN passes.
		if (pinLayout.getVisibility() != View.GONE && pinChanged) {

			if (editPIN.getVisibility() == View.VISIBLE && editPIN.length() == 0) {
				showMessage(getString(R.string.EmployeeNoPIN));
				return false;
			}
			else {
				if (editPINConfirm.getVisibility() == View.VISIBLE && editPINConfirm.length() == 0) {
					showMessage(getString(R.string.EmployeeNoRepeatPassword));
					return false;
				}
				else {
					if (getViewModel().getEmployee().hasAdminAccess()) {
						// Example: an admin entering 1234 fails here with the six-digit message,
						// while 123456 goes on to the match check.
						if (editPIN.length() != 6) {
							showMessage(getString(R.string.ErrorEmployeeAdminMustHave6DigitPIN));
							return false;
						}
					}
					// This reads the field text, not the access PIN on the employee object,
					// because handleSave copies the fields only after validation.
					if (getViewModel().getEmployee().numRoles() > 1) {
						if (pinChanged &&
								editPIN.length() != 6) {
							showMessage(getString(R.string.ErrorEmployeeWithMultiRolesMustHave6DigitPIN));
							return false;
						}
					}
					// if a PIN has been entered/changed
					if (!editPINConfirm.getText().toString().equals(editPIN.getText().toString())) {
						showMessage(getString(R.string.EmployeePinNotMatchMessage));
						return false;
					}
				}
			}
		}

		// Also reached when the PIN section is GONE or the PIN is untouched.
		return true;
	}

	@OnClick(R.id.employee_delete_button)
	void tappedDelete() {
		// The delete request is sent only after the user confirms, which arrives through
		// onDeleteRequested.
		AlertDialogs.showDeleteDialog(getString(R.string.ConfirmDeleteEmployeeMessage), EditEmployeeFragment.this);
	}

	private void handleCancel() {
		hideKeyboard();

		// With pending changes the dialog decides what happens: onSaveRequested saves,
		// onDiscardRequested resets and closes, and onCancelRequested leaves the form open.
		if (getViewModel().hasPendingChanges())
			AlertDialogs.showUnsavedChangesDialog(this);
		else
			closeFragment();
	}

	private void handleSave() {
		hideKeyboard();

		// Returns before any field is copied into the employee.
		if (!isBasicInputValid())
			return;

		// The button stays disabled while the request runs, and the create and update callbacks
		// enable it again.
		saveButton.setEnabled(false);
		setLoading(true);

		Employee e = getViewModel().getEmployee();
		e.setUserFirstName(editFirstName.getText().toString().trim());
		e.setUserLastName(editLastName.getText().toString().trim());
		e.setEmployeeNumber(editEmployeeID.getText().toString().trim());
		e.setEmail(editEmail.getText().toString().trim());
		e.setPhoneNumber(editPhone.getText().toString().trim());
		e.setJobDescription(editDescription.getText().toString().trim());
		// The typed PIN is sent only when the PIN was touched and no longer holds mask dots;
		// otherwise the access PIN is the empty string. Example: an untouched "●●●●●●" gives "",
		// and a typed "482913" gives "482913".
		e.setAccessPin((pinChanged && !editPIN.getText().toString().contains("●")) ? editPIN.getText().toString().trim() : "");

		// A null id means the server has not stored this employee yet, so it is added; otherwise
		// it is edited.
		if (e.getId() == null)
			createEmployee();
		else
			updateEmployee();
	}

	@OnClick(R.id.employee_digit_pin_edit)
	void onPINTapped() {
		handlePinTapped();
	}

	@OnClick(R.id.employee_confirm_pin_edit)
	void onPINConfirmTapped() {
		handlePinConfirmTapped();
	}

	@OnClick(R.id.employee_password_button)
	void onPasswordTapped() {
		showChangePasswordDialog();
	}

	private void handlePinTapped() {

		// The first tap clears the mask dots so the user types a fresh PIN instead of appending to
		// them; a PIN the user already typed is kept.
		if (editPIN.getText().toString().contains("●"))
			editPIN.setText("");

		pinChanged = true;
		getViewModel().setPendingChange(true);
	}

	private void handlePinConfirmTapped() {

		if (editPINConfirm.getText().toString().contains("●"))
			editPINConfirm.setText("");

		pinChanged = true;
		getViewModel().setPendingChange(true);
	}

	@OnTextChanged(R.id.employee_confirm_pin_edit)
	void afterEditPINConfirm(Editable editable) {
	}

	@OnTextChanged(R.id.employee_digit_pin_edit)
	void afterEditPIN(Editable editable) {
	}

	/**
	 * Any edit in these six fields marks a pending change, and handleCancel uses that flag to
	 * decide whether to ask before closing.
	 */
	@OnTextChanged({R.id.employee_id_edit, R.id.employee_firstname_edit, R.id.employee_lastname_edit, R.id.employee_email_edit, R.id.employee_mobile_phone_edit, R.id.employee_description_edit})
	void afterEditTextInput(Editable editable) {
		getViewModel().setPendingChange(true);
	}

    /**
     * Any text change in the PIN field, typing included, sets pinChanged, not only a tap;
     * updateView clears it again after its own setText.
     */
    @OnTextChanged(R.id.employee_digit_pin_edit)
    void afterEditPin(Editable editable) {
        pinChanged = true;
    }

	/**
	 * Handles the add-employee response. An HTTP failure or an empty body goes to onFailure, and a
	 * server-side error code goes to showSaveError. On success the server id is stored, the PIN is
	 * hashed into the employee, and the employee is appended to AppData's list, which is then
	 * saved.
	 */
	private final Callback<AddCategoryResponse> createCallback = new Callback<AddCategoryResponse>() {

		@Override
		public void onResponse(Call<AddCategoryResponse> call, Response<AddCategoryResponse> response) {

			boolean isResponseOk = response.isSuccessful();
			if (!isResponseOk) {
				failWithMessage(call, "Response unsuccessful");
				return;
			}

			AddCategoryResponse r = response.body();
			if (r == null) {
				failWithMessage(call, "Response Body is empty");
				return;
			}

			isResponseOk = r.isResponseOK();
			if (!isResponseOk) {
				AddCategoryResponse copy = r;
				ThreadUtil.runInBackground(() -> showServerError(copy));
				return;
			}

			AppData data = talnorio.getInstance().getAppComponent();
			Employee newEmployee = getViewModel().getEmployee();

			newEmployee.setId(r.getId());
			// Hashes the access PIN as handleSave left it, which is the typed PIN or the empty
			// string.
			newEmployee.setHashPin(data.hashPin(newEmployee.getAccessPin()));

			data.getEmployees().add(newEmployee);
			data.saveCurrentEmployees();

			ThreadUtil.runInBackground(this::onSaveComplete);
		}

		private void showServerError(AddCategoryResponse copy) {
			showSaveError(copy);
			saveButton.setEnabled(true);
			setLoading(false);
		}

		private void onSaveComplete() {
			setLoading(false);
			saveButton.setEnabled(true);
			getCallback().setNeedsRefresh(true);
			closeFragment();
		}

		private void failWithMessage(Call<AddCategoryResponse> call, String message) {
			onFailure(call, new AppException(message));
			ThreadUtil.runInBackground(this::restoreSaveButton);
		}

		private void restoreSaveButton() {
			saveButton.setEnabled(true);
			setLoading(false);
		}

		@Override
		public void onFailure(Call<AddCategoryResponse> call, Throwable t) {
			Logger.debugThrowable(t);
			ThreadUtil.runInBackground(() -> showSaveFailure(t));
		}

		private void showSaveFailure(Throwable throwable) {
			saveButton.setEnabled(true);
			setLoading(false);
			showMessageWithTitle(getString(R.string.SaveError), throwable.getLocalizedMessage());
		}
	};
	/**
	 * Unlike createCallback, this hides the loader before checking the response. On success a
	 * typed PIN is stored through setEmployeePin for the employee's id, and the edited employee is
	 * pasted onto the list entry with the same id. If no entry matches, the list is neither
	 * changed nor saved.
	 */
	private final Callback<BaseResponse> updateCallback = new Callback<BaseResponse>() {

		@Override
		public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

			setLoading(false);

			boolean isResponseOk = response.isSuccessful();
			if (!isResponseOk) {
				failWithMessage(call, "Response Unsuccessful!");
				return;
			}

			BaseResponse br = response.body();
			if (br == null) {
				failWithMessage(call, "Response Body is empty");
				return;
			}

			isResponseOk = br.isResponseOK();
			if (!isResponseOk) {
				showSaveError(br);
				restoreSaveButton();
				return;
			}

			Employee updatedEmployee = getViewModel().getEmployee();
			Long id = updatedEmployee.getId();
			String newPin = updatedEmployee.getAccessPin();
			AppData data = talnorio.getInstance().getAppComponent();

			// An empty or still-masked PIN means the PIN was not changed, so the stored PIN is
			// kept.
			if (newPin.length() > 0 && !newPin.contains("●"))
				data.setEmployeePin(newPin, id);

			// Copy edited employee data to employees list.
			Employee employeeToUpdate = IterableUtils.find(data.getEmployees(), e -> isSameEmployee(id, e));
			if (employeeToUpdate != null) {
				updatedEmployee.pasteTo(employeeToUpdate);
				data.saveCurrentEmployees();
			}

			ThreadUtil.runInBackground(this::onSaveComplete);
		}

		// The id is non-null here because updates are sent only for employees with an id;
		// Objects.equals still accepts list entries whose id is null.
		private boolean isSameEmployee(Long id, Employee e) {
			return Objects.equals(e.getId(), id);
		}

		private void onSaveComplete() {
			restoreSaveButton();
			getCallback().setNeedsRefresh(true);
			closeFragment();
		}

		private void failWithMessage(Call<BaseResponse> call, String message) {
			onFailure(call, new AppException(message));
			restoreSaveButton();
		}

		private void restoreSaveButton() {
			ThreadUtil.runInBackground(this::enableSaveButton);
		}

		private void enableSaveButton() {
			saveButton.setEnabled(true);
		}

		@Override
		public void onFailure(Call<BaseResponse> call, Throwable t) {
			Logger.debugThrowable(t);
			ThreadUtil.runInBackground(() -> showSaveFailure(t));
		}

		private void showSaveFailure(Throwable throwable) {
			saveButton.setEnabled(true);
			setLoading(false);
			showMessageWithTitle(getString(R.string.SaveError), throwable.getLocalizedMessage());
		}
	};

	/**
	 * These server status codes get their own messages in showSaveError; any other code falls back
	 * to the response's own alert.
	 */
	private final static Integer pinExistsStatusCode = 2010;
	private final static Integer numberExistsStatusCode = 2041;

	private void showSaveError(BaseResponse br) {

		// Compared with equals because both values are boxed Integers. 2010 and 2041 lie outside
		// the small Integer cache, so == would compare two distinct objects.
		Integer statusCode = br.getResponseCode().getStatusCode();
		if (statusCode.equals(numberExistsStatusCode)) {
			showMessage(getString(R.string.AddEmployeeNumberExistsMessage));
		}
		else if (statusCode.equals(pinExistsStatusCode)) {
			showMessage(getString(R.string.AddEmployeePinExistsMessage));
		}
		else {
			br.showAlert();
		}
	}

	/**
	 * On success the view model's employee is removed from AppData's list, the list is saved, the
	 * refresh flag is set and the host closes. A server-side error shows the response's alert and
	 * leaves the form open.
	 */
	private final Callback<BaseResponse> deleteCallback = new Callback<BaseResponse>() {

		@Override
		public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

			setLoading(false);

			if (!response.isSuccessful()) {
				// onFailure only logs and hides the loader, so the user sees no message here.
				onFailure(call, new AppException());
				return;
			}

			BaseResponse br = response.body();

			if (!br.isResponseOK()) {
				br.showAlert();
				return;
			}

			AppData data = talnorio.getInstance().getAppComponent();
			Employee e = getViewModel().getEmployee();

			// List.remove matches by equals; if no entry matches, the list is saved unchanged.
			data.getEmployees().remove(e);
			data.saveCurrentEmployees();
			ThreadUtil.runInBackground(this::onDeleteComplete);
		}

		private void onDeleteComplete() {
			getCallback().setNeedsRefresh(true);
			closeFragment();
		}

		@Override
		public void onFailure(Call<BaseResponse> call, Throwable t) {
			Logger.warn(t.toString());
			setLoading(false);
		}
	};

	private void createEmployee() {
		// Sends the employee that handleSave has already filled from the fields; createCallback
		// handles the response.
		EmployeeApi.addEmployee(getViewModel().getEmployee(), createCallback);
	}

	private void updateEmployee() {
		EmployeeApi.editEmployee(getViewModel().getEmployee(), updateCallback);
	}

	private void deleteEmployee() {
		// The loader is shown here because delete does not go through handleSave.
		setLoading(true);
		EmployeeApi.deleteEmployee(getViewModel().getEmployee().getId(), deleteCallback);
	}

	@Override
	public void onSaveRequested() {
		handleSave();
	}

	@Override
	public void onDeleteRequested() {
		deleteEmployee();
	}

	@Override
	public void onDiscardRequested() {
		// Discard resets the view model and closes without sending anything.
		getViewModel().reset();
		closeFragment();
	}

	@Override
	public void onCancelRequested() {
		// Cancelling the dialog keeps the form open with its edits.
		Logger.debug("");
	}

	@Override
	public void onDeleteCancelRequested() {
		Logger.debug("");
	}

	private void closeFragment() {
		NavDialogFragment navFragment = getHostFragment();
		// With no host nothing happens; otherwise the keyboard is hidden before the host closes.
		if (navFragment == null)
			return;
		navFragment.hideKeyboard();
		navFragment.close();
	}

	private void openRoleSelection() {
		NavDialogFragment navFragment = getHostFragment();
		if (navFragment == null)
			return;
		SelectUserRolesFragment fragment = new SelectUserRolesFragment();
		// The role page gets this fragment as its target with request code 0 and is shown in the
		// same host.
		fragment.setTargetFragment(this, 0);
		navFragment.showFragment(fragment);
	}

	private RefreshCallback getCallback() {
		Fragment parent = getParentFragment();
		// The RefreshCallback is the grandparent fragment (the employee list). My Profile, opened
		// from the back office, has no list to refresh.
		Fragment list = parent.getParentFragment();
		// The no-op lambda lets the callbacks call setNeedsRefresh without a null check.
		return list instanceof RefreshCallback ? (RefreshCallback) list : needsRefresh -> { };
	}
}
