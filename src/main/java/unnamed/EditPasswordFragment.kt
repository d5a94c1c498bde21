/*
 * Runs a dialog screen where an employee changes their password. setEmployee must be called before
 * the view is created, because onViewCreated unwraps the employee with !!. The header's save
 * button calls submitPassword, which runs validateInputs, sends the old and new password through
 * AuthenticationApi and receives the result in passwordCallback. Both cancel and a successful
 * change close the screen through back, which hands off to the parent NavDialogFragment. The
 * show/hide button flips showPassword and switches the masking of the new and confirm fields
 * together.
 */
package unnamed

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.TextViewButton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditPasswordFragment : NavDialogFragment() {

    /**
     * Stays null until setEmployee is called, and onViewCreated needs it to be set by then.
     */
    private var employee : Employee? = null
    private lateinit var editPasswordOld : EditText
    private lateinit var editPasswordNew : EditText
    private lateinit var editPasswordConfirm : EditText
    private lateinit var buttonShowHide : TextViewButton
    private var showPassword = false

    companion object {}

    //region Clean Up
    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion Clean Up

    //region Getters and Setters
    fun setEmployee(employee: Employee) {
        this.employee = employee
    }
    //endregion Getters and Setters

    //region Fragment Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.edit_employee_password_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<NavHeader>(R.id.edit_employee_password_header).setColorScheme(UiEnums.ThemeMode.LightAccent)
        requireView().findViewById<NavHeader>(R.id.edit_employee_password_header).setCenterTitleText(getString(R.string.ChangePassword))
        // Save runs the checks and, if they pass, sends the request. Cancel leaves without sending
        // anything.
        requireView().findViewById<NavHeader>(R.id.edit_employee_password_header).addRightSaveButton(View.OnClickListener {
            submitPassword()
        })
        requireView().findViewById<NavHeader>(R.id.edit_employee_password_header).addLeftCancelButton(View.OnClickListener {
            back()
        })

        // The three rows use the same child ids, so each lookup starts from its row container. A
        // lookup from the root would return the first row's views every time.
        requireView().findViewById<View>(R.id.edit_employee_password_old).findViewById<TextView>(R.id.edit_password_title_text).setText(getString(R.string.OldPassword))
        requireView().findViewById<View>(R.id.edit_employee_password_new).findViewById<TextView>(R.id.edit_password_title_text).setText(getString(R.string.NewPassword))
        requireView().findViewById<View>(R.id.edit_employee_password_new_confirm).findViewById<TextView>(R.id.edit_password_title_text).setText(getString(R.string.ConfirmNewPassword))

        editPasswordOld = requireView().findViewById<View>(R.id.edit_employee_password_old).findViewById<EditText>(R.id.edit_password_edit_text)
        editPasswordNew = requireView().findViewById<View>(R.id.edit_employee_password_new).findViewById<EditText>(R.id.edit_password_edit_text)
        editPasswordConfirm = requireView().findViewById<View>(R.id.edit_employee_password_new_confirm).findViewById<EditText>(R.id.edit_password_edit_text)
        buttonShowHide = requireView().findViewById<TextViewButton>(R.id.employee_password_show_button)
        buttonShowHide.setOnClickListener { togglePasswordVisibility() }

        // Throws a NullPointerException if setEmployee was not called before the view was created.
        requireView().findViewById<TextView>(R.id.edit_employee_password_name).setText(employee!!.userName)

        setFocusDisabled(false)
    }
    //endregion Fragment Lifecycle

    //region Functions
    private fun togglePasswordVisibility() {
        // The button reads Hide while the passwords are shown and Show while they are masked.
        showPassword = !showPassword
        buttonShowHide.text = getString(if (showPassword) R.string.Hide else R.string.Show)
        // The text class with the password variation masks typed characters. The visible password
        // variation shows them plain.
        var inputTypeVal = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        // Only the new and confirm fields follow the toggle. The old-password field keeps whatever
        // input type it started with.
        editPasswordNew.inputType = if (showPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else inputTypeVal
        editPasswordConfirm.inputType = if (!showPassword) inputTypeVal else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }

    /**
     * Runs the checks in order and keeps the first message that applies, so an empty field is
     * reported before any mismatch. A new password that repeats the old one is rejected even if it
     * would pass every later check. The allowed length is 7 to 32 characters inclusive, so
     * "abcdefg" passes the length checks but then fails the digit check.
     */
    private fun validateInputs() : Boolean {
        var message = ""
        if (editPasswordOld.text.isEmpty()) {
            message = getString(R.string.OldPasswordEmpty)
        }
        else if (editPasswordNew.text.isEmpty()) {
            message = getString(R.string.PasswordEmpty)
        }
        else if (editPasswordConfirm.text.isEmpty()) {
            message = getString(R.string.ConfirmPasswordEmpty)
        }
        else if (editPasswordOld.textS() == editPasswordNew.textS()) {
            message = getString(R.string.PasswordSameAsOldPassword)
        }
        else if (editPasswordNew.textS() != editPasswordConfirm.textS()) {
            message = getString(R.string.ConfirmPasswordDifferent)
        }
        else if (editPasswordNew.text.length < 7) {
            message = getString(R.string.PasswordTooShort)
        }
        else if (editPasswordNew.text.length > 32) {
            message = getString(R.string.PasswordTooLong)
        }
        else {
            // These two checks run only after every earlier check has passed, and they test the
            // new password alone.
            val digit = Regex("[0-9]").containsMatchIn(editPasswordNew.text)
            val letter = Regex("[a-zA-Z]").containsMatchIn(editPasswordNew.text)

            if (!letter) {
                message = getString(R.string.PasswordAllNumbers)
            }
            // This check runs after the letter check, so a password with neither letters nor
            // digits, such as "!!!!!!!", ends with the no-number message.
            if (!digit) {
                message = getString(R.string.PasswordNoNumber)
            }
        }

        // An empty message means every check passed. Otherwise the message is shown and nothing is
        // sent.
        if (message.isNotEmpty()) {
            showMessage(message)
            return false
        }
        else {
            return true
        }
    }
    private fun submitPassword() {
        if (!validateInputs()) {
            return
        }

        val oldPassword = editPasswordOld.textS()
        val newPassword = editPasswordNew.textS()
        // The answer arrives in passwordCallback, which either closes the screen or shows a
        // message.
        AuthenticationApi.changePasswordForEmployee(oldPassword, newPassword, passwordCallback)
    }
    //endregion Functions

    //region Callbacks
    private val passwordCallback = object : Callback<BaseResponse> {
        // Only a successful HTTP response leads to any change on screen.
        override fun onResponse(call: Call<BaseResponse>, rawResponse: Response<BaseResponse>) {
            if (rawResponse.isSuccessful) {
                // The !! assumes that a successful response always carries a body.
                val apiResponse = rawResponse.body()!!
                if (apiResponse.isResponseOK()) {
                    back()
                }
                else if (apiResponse.getResponseCode().statusCode == 2037){
                    showMessage(getString(R.string.OldPasswordIncorrect))
                }
                else {
                    apiResponse.showAlert()
                }
            }
        }
        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        }
    }
    //endregion callbacks

    override fun back() {
        // The cast throws if the parent is not a NavDialogFragment. The keyboard is hidden before
        // the parent navigates back.
        val dialogFragment = parentFragment as NavDialogFragment
        dialogFragment.hideKeyboard()
        dialogFragment.back()
    }

}
