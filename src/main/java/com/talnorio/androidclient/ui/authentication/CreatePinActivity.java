/*
 * Lets the signed-in employee set a PIN of at least six characters, typed twice. Save checks both
 * fields, marks an error on the field at fault, then sends the PIN through
 * AuthenticationApi.setPin and keeps it in pendingPin until the callback learns the outcome. On
 * acceptance the callback stores the PIN locally, marks the employee as having one, and finishes
 * with result 4, the same result Skip returns.
 */
package com.talnorio.androidclient.ui.authentication;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.ThemeResources;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePinActivity extends BaseActivity {

  @BindView(R.id.create_pin_new_pin_layout) TextInputLayout pinFieldLayout;
  @BindView(R.id.create_pin_new_pin_edit_text) TextInputEditText pinField;
  @BindView(R.id.create_pin_confirm_pin_layout) TextInputLayout confirmPinFieldLayout;
  @BindView(R.id.create_pin_confirm_pin_edit_text) TextInputEditText confirmPinField;
  @BindView(R.id.create_pin_skip_button) TextView skipButton;
  @BindView(R.id.create_pin_save_button) TextView saveButton;

  /**
   * Holds the submitted PIN after the fields are cleared, for the callback to store. Each Save
   * overwrites it.
   */
  private String pendingPin;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.create_pin_layout);
    ButterKnife.bind(this);
  }

  @OnClick(R.id.create_pin_skip_button)
  protected void onSkipClicked() {
    // A successful save also returns 4, so the caller cannot tell skipping from saving by the
    // code.
    setResult(4);
    finish();
  }

  /**
   * Marks a field as wrong with red text, the message and error styles for the error and the hint.
   * Callers undo it by disabling the error and resetting the text color.
   */
  private void showError(TextInputLayout layout, TextInputEditText field, String errorMessage) {
    field.setTextColor(ThemeResources.getTalnorioRed());
    layout.setError(errorMessage);
    layout.setErrorEnabled(true);
    layout.setErrorTextAppearance(R.style.TextErrorAppearance);
    layout.setHintTextAppearance(R.style.HintErrorAppearance);
  }

  @OnClick(R.id.create_pin_save_button)
  protected void onSaveClicked() {
    String pin = pinField.getText().toString();
    String confirmPin = confirmPinField.getText().toString();

    // Only the length is checked. "12345" (5 characters) fails and "123456" passes, with no upper
    // limit or character rule.
    if (pin.length() < 6) {
      showError(pinFieldLayout, pinField, getString(R.string.AdminPinIncorrectLength));
      return;
    }

    pinFieldLayout.setErrorEnabled(false);
    pinField.setTextColor(this.getResources().getColor(R.color.talnorioDarkText));

    if (!pin.equals(confirmPin)) {
      showError(confirmPinFieldLayout, confirmPinField, getString(R.string.PinsMustMatch));
      return;
    }
    confirmPinFieldLayout.setErrorEnabled(false);
    confirmPinField.setTextColor(this.getResources().getColor(R.color.talnorioDarkText));

    // The fields are emptied before the request, so a rejected PIN must be typed again in both
    // fields.
    setLoading(true);
    pinField.setText("");
    confirmPinField.setText("");

    // The PIN is stored locally once the server has accepted it.
    pendingPin = pin;

    AuthenticationApi.setPin(pin, responseCallback);
  }

  private final Callback<BaseResponse> responseCallback = new Callback<BaseResponse>() {
    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
      // Status 2010 means the server rejected the PIN as already in use. Any other successful
      // response is handled as success.
      if (!response.isSuccessful() || response.body() == null) {
        // A successful status with no body also takes this branch. For example, code 500 with
        // message "Server Error" shows "500 Server Error" on the first PIN field.
        String message = response.code() + " " + response.message();
        runOnUiThread(() -> showRequestError(message));
      } else if (response.body().getResponseCode().getStatusCode() == 2010) {
        runOnUiThread(this::showPinExistsError);
      } else {
        // The PIN is stored only when an employee is logged in. Both the employee found again by
        // id and the current-employee object get hasPin set.
        Employee loggedInEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (loggedInEmployee != null) {
          talnorio.getInstance().getAppComponent().setEmployeePin(
              pendingPin, loggedInEmployee.getId()
          );
          Employee employee = talnorio.getInstance().getAppComponent()
              .findEmployeeById(loggedInEmployee
                  .getId());
          if (employee != null) {
            employee.setHasPin(true);
          }
          loggedInEmployee.setHasPin(true);
        }
        // Finishes with result 4 even when no employee was logged in and nothing was stored.
        runOnUiThread(this::finishWithPinSet);
      }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
      runOnUiThread(() -> showRequestError(t.toString()));
    }

    private void showRequestError(String message) {
      showError(pinFieldLayout, pinField, message);
      setLoading(false);
    }

    private void showPinExistsError() {
      showError(pinFieldLayout, pinField, getString(R.string.PinExists));
      setLoading(false);
    }

    private void finishWithPinSet() {
      setResult(4);
      finish();
    }
  };
}
