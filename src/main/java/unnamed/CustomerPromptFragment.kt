/*
 * Collects a customer's first and last name and an optional email and phone during checkout, then
 * sends them with CustomerApi.addCustomer. onViewCreated wires the fields and buttons.
 * onActivityCreated switches the window to pan mode and fills the names from the checkout order,
 * and onDestroy restores the earlier mode. Sign up validates the fields, then posts the request
 * under a loading state that the callback clears. A successful save and the skip button both call
 * setReceiptPrintEnabled(true) on the listener.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.customer.CustomerRequest
import kotlinx.android.synthetic.main.fragment_customer_prompt.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerPromptFragment : CheckoutFragment() {
    /**
     * Soft input mode the window had before this fragment changed it; null until onActivityCreated
     * runs, or when there was no activity window then.
     */
    private var savedSoftInputMode : Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_prompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEditorActions()
        setButtonListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The current mode is saved first so onDestroy can put it back; pan mode shifts the window
        // to keep the focused field visible instead of resizing it.
        savedSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        prefillFromOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Copying the var into locals lets Kotlin smart-cast both to non-null; if the activity is
        // already gone, the mode is left as it is.
        val savedMode = savedSoftInputMode
        val window = activity?.window
        if (savedMode != null && window != null) {
            window.setSoftInputMode(savedMode)
        }
    }

    /**
     * Each field gets its own instance from imeDoneListener; the phone field gets none.
     */
    private fun setEditorActions() {
        customer_prompt_edit_text_first_name.setOnEditorActionListener(imeDoneListener())
        customer_prompt_edit_text_last_name.setOnEditorActionListener(imeDoneListener())
        customer_prompt_edit_text_email.setOnEditorActionListener(imeDoneListener())
    }

    private fun setButtonListeners() {
        customer_prompt_button_sign_up.setOnClickListener {
            Logger.debug("Click sign up button.")
            if (validateFields()) {
                submitCustomer()
            }
        }

        customer_prompt_button_skip.setOnClickListener { view ->
            Logger.debug("Click skip button.")
            // Skipping creates no customer and goes straight to enabling receipt printing on the
            // listener, if one is attached.
            getListener()?.setReceiptPrintEnabled(true)
        }
    }

    private fun validateFields(): Boolean {
        // && short-circuits, so validation stops at the first invalid field; later fields are not
        // re-checked and keep any error they showed before.
        return validateFirstName() && validateLastName() && validateEmail()
    }

    private fun validateFirstName(): Boolean {
        val firstName = customer_prompt_edit_text_first_name
        val firstNameStr = firstName.textS()

        val message = getString(R.string.Required)
        val isValid = !EmailValidator.isEmpty(firstNameStr)
        val errorMessage = if (isValid) null else message

        firstName.showFieldError(errorMessage)

        return isValid
    }

    private fun validateLastName(): Boolean {
        val lastName = customer_prompt_edit_text_last_name
        val lastNameStr = lastName.textS()

        val message = getString(R.string.Required)
        val isValid = !EmailValidator.isEmpty(lastNameStr)
        val errorMessage = if (isValid) null else message

        lastName.showFieldError(errorMessage)

        return isValid
    }

    private fun validateEmail(): Boolean {
        val inputEditText = customer_prompt_edit_text_email
        val emailStr = inputEditText.textS()

        // Email is optional: a blank or whitespace-only value passes without setting or clearing
        // an error.
        if (emailStr.trim().isEmpty()) {
            return true
        }

        val message = getString(R.string.InvalidEmail)
        val emailValid = EmailValidator.isValidEmail(emailStr)
        val errorMessage = if (emailValid) null else message

        inputEditText.showFieldError(errorMessage)

        return emailValid
    }

    /**
     * A null message clears the error; either way the field then loses focus.
     */
    private fun TextInputEditText.showFieldError(message: String?) {
        error = message
        clearFocus()
    }

    /**
     * Only the names are prefilled; email and phone start as the layout leaves them.
     */
    private fun prefillFromOrder() {
        val orderDetails = checkoutData.getOrderDetails()

        val firstNameField = customer_prompt_edit_text_first_name
        firstNameField.setText(orderDetails.customerFirstName)
        val lastNameField = customer_prompt_edit_text_last_name
        lastNameField.setText(orderDetails.customerLastName)
    }

    private fun submitCustomer() {
        Logger.debug("Adding customer.")
        // Loading is switched off again in onResponse or onFailure.
        setLoading(true)

        val customerRequest = buildCustomerRequest()
        CustomerApi.addCustomer(customerRequest, addCustomerCallback)
    }

    private fun buildCustomerRequest(): CustomerRequest {
        val customer = CustomerRequest()

        val firstName = customer_prompt_edit_text_first_name
        customer.firstName = firstName.textS()

        val lastName = customer_prompt_edit_text_last_name
        customer.lastName = lastName.textS()

        val email = customer_prompt_edit_text_email
        if (email.textS().trim().isNotEmpty()) {
            customer.email = email.textS()
        }

        val phoneNumber = customer_prompt_edit_text_phone
        if (phoneNumber.textS().trim().isNotEmpty()) {
            customer.phoneNumber = phoneNumber.textS()
        }
        return customer
    }

    /**
     * Success needs a 2xx status, a non-null body and body.isResponseOK(); a body failing that
     * check shows its own alert, and any other failure shows SaveError with the HTTP message.
     */
    private val addCustomerCallback = object : Callback<CustomerAddResponse> {
        override fun onResponse(call: Call<CustomerAddResponse>, response: Response<CustomerAddResponse>) {
            setLoading(false)
            if (response.isSuccessful()) {
                val body = response.body()
                if (body != null) {
                    if (body.isResponseOK()) {
                        // The listener call is handed to ThreadUtil.runInBackground rather than
                        // made on the callback thread.
                        ThreadUtil.runInBackground(Runnable {
                            getListener()?.setReceiptPrintEnabled(true)
                        })
                    } else {
                        body.showAlert()
                    }
                } else {
                    Logger.debug("CustomerPromptFragment addCustomerCallBack response.body() null.")
                    showMessageWithTitle(getString(R.string.SaveError), response.message())
                }
            } else {
                showMessageWithTitle(getString(R.string.SaveError), response.message())
            }
        }

        override fun onFailure(call: Call<CustomerAddResponse>, t: Throwable) {
            // The whole failure path, including setLoading and the dialog, goes through
            // ThreadUtil.runInBackground.
            ThreadUtil.runInBackground(Runnable {
                Logger.error("CustomerPromptFragment addCustomerCallBack Error " + t.message)
                setLoading(false)
                showMessageWithTitle(getString(R.string.SaveError), t.message)
            })
        }
    }
}
