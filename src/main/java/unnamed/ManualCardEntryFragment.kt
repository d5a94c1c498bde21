/*
 * Collects a card's first and last name, number, expiry, CVV and ZIP in a payment dialog, checks
 * them, and hands the resulting CreditCard to ManualCardEntryViewModel. Both the done button and
 * the ZIP field's IME action call submit, which runs validate, then buildCreditCard, then
 * proceedPaymentWith. validate marks each bad field with an error and throws
 * IllegalArgumentException, so a failed check stops submit before a card is built.
 * ExpiryDateWatcher rewrites the expiry text as the user types. The fragment changes the
 * activity's soft-input mode when the activity is created and restores it in onDestroy.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.AndroidViewModel
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.payment.CreditCard
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.payment.zipcodes.ZipCodeEditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.reflect.KClass

class ManualCardEntryFragment : BasePaymentDialogFragment() {

    /**
     * Null until onActivityCreated runs, or when no activity or window was attached then;
     * onDestroy restores it only if it is set.
     */
    private var savedSoftInputMode:Int? = null

    companion object {}

    override fun getViewModel(): ManualCardEntryViewModel = super.getViewModel() as ManualCardEntryViewModel
    override fun getViewModelClass(): KClass<out AndroidViewModel> = ManualCardEntryViewModel::class

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Remember the current mode so it can be restored in onDestroy
        savedSoftInputMode = activity?.window?.attributes?.softInputMode
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the keyboard
        // opens over the dialog.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing if the fragment is already detached or no mode was saved.
        activity?.window?.let { window ->
            savedSoftInputMode?.let { mode ->
                window.setSoftInputMode(mode)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_manual_card_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextInputEditText>(R.id.payment_manual_first_edit)
            .setOnEditorActionListener(imeDoneListener())

        requireView().findViewById<TextInputEditText>(R.id.payment_manual_last_edit)
            .setOnEditorActionListener(imeDoneListener())

        val expiryDateField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_exp_date_edit)
        setupExpiryDateField(expiryDateField)

        val cvvField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_cvv_edit)
        setupCvvField(cvvField)

        val cardField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_card_edit)
        setupCardNumberField(cardField)

        setupZipCodeField()

        requireView().findViewById<Button>(R.id.payment_manual_done_button)
            .setOnClickListener {
                submit()
            }

        onSetupComplete()
    }

    private fun setupZipCodeField() {
        requireView().findViewById<ZipCodeEditText>(R.id.payment_manual_zipcode_edit).apply {
            setupZipCode(talnorio.getInstance().appComponent.merchantData.currentStore().localeText)
            // Returns true to mark the action handled, so the ZIP field submits instead of moving
            // focus.
            setOnEditorActionListener { _, _, _ ->
                submit()
                true
            }
        }
    }

    private fun setupCvvField(cvvField: TextInputEditText) {
        cvvField.apply {
            setOnEditorActionListener(imeDoneListener())
            // Four characters at most; validate requires at least three, so an accepted CVV has 3
            // or 4 characters.
            val max = 4
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max))
        }
    }

    private fun setupCardNumberField(cardField: TextInputEditText) {
        cardField.apply {
            // Seventeen characters at most; validate requires at least 15, so the number passed on
            // has 15 to 17 characters.
            val max = 17
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max))
            setOnEditorActionListener(imeDoneListener())
        }
    }

    private fun submit() {
        Logger.debug("onClickDone")
        // A failed check is only logged here, and the error messages stay on their fields for the
        // user.
        try {
            validate()
            Logger.debug("validate data success")
            val card = buildCreditCard()
            getViewModel().proceedPaymentWith(card)
        } catch (e: IllegalArgumentException) {
            Logger.debug(e.toString())
        }
    }

    /**
     * Reads every field's current text, so it is only called once validate has passed.
     */
    private fun buildCreditCard(): CreditCard {
        return CreditCard().apply {
            nameFirst = requireView().findViewById<TextInputEditText>(R.id.payment_manual_first_edit).textS()
            nameLast = requireView().findViewById<TextInputEditText>(R.id.payment_manual_last_edit).textS()
            cvv = requireView().findViewById<TextInputEditText>(R.id.payment_manual_cvv_edit).textS()
            zip = requireView().findViewById<ZipCodeEditText>(R.id.payment_manual_zipcode_edit).textS()
            expDate = requireView().findViewById<TextInputEditText>(R.id.payment_manual_exp_date_edit).textS()
            cardNumber = requireView().findViewById<TextInputEditText>(R.id.payment_manual_card_edit).textS()
        }
    }

    private fun validate() {
        val first = requireView().findViewById<TextInputEditText>(R.id.payment_manual_first_edit)
        val last = requireView().findViewById<TextInputEditText>(R.id.payment_manual_last_edit)
        val cardField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_card_edit)
        val expiryDateField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_exp_date_edit)
        val cvvField = requireView().findViewById<TextInputEditText>(R.id.payment_manual_cvv_edit)
        val zipCodeField = requireView().findViewById<ZipCodeEditText>(R.id.payment_manual_zipcode_edit)

        val fields = listOf(
            first,
            last,
            cardField,
            expiryDateField,
            cvvField,
            zipCodeField
        )

        // Clears old errors first, because the final check treats any error still set as a failure
        // from this pass.
        fields.forEach {
            it.error = null
            it.clearFocus()
        }
        (context as BaseActivity).hideSoftKeyboard()

        first.showErrorIf(R.string.payment_manual_error_first) { it.isEmpty() }
        last.showErrorIf(R.string.payment_manual_error_last) { it.isEmpty() }

        cvvField.showErrorIf(R.string.payment_manual_error_cvv) { it.length < 3 }
        // These checks count characters, not digits.
        cardField.showErrorIf(R.string.payment_manual_error_card) { it.length < 15 }

        if (zipCodeField.isZipRequired()) {
            zipCodeField.showErrorIf(R.string.payment_manual_error_zip_code) {
                !zipCodeField.validateZipCode(talnorio.getInstance().appComponent.merchantData.currentStore().localeText)
            }
        }

        // An empty or malformed date throws ParseException and gets the "missing" message; a date
        // that parses but is in the past gets the "expired" text, which is not wrapped by
        // getErrorMessage.
        try {
            if (!isExpiryInFuture(expiryDateField.textS()))
                expiryDateField.error = getString(R.string.payment_manual_error_date_expired)

        } catch (e: ParseException) {
            expiryDateField.error = getErrorMessage(R.string.payment_manual_error_date_missing)
        }

        // Fields are searched in list order, so if both the first name and the CVV fail, the first
        // name's message goes into the exception.
        fields.find { it.error != null }
            ?.run {
                throw IllegalArgumentException(error.toString())
            }
    }

    /**
     * The predicate gets the field's text; this only ever sets an error and never clears one.
     */
    private fun TextInputEditText.showErrorIf(msgResId: Int, action: (String) -> Boolean) {
        if (action(this.textS())) {
            this.error = getErrorMessage(msgResId)
        }
    }

    private fun getErrorMessage(msgResId: Int): String {
        // Wraps the field-specific message in the shared payment_manual_error_msg format.
        return getString(R.string.payment_manual_error_msg, getString(msgResId))
    }

    @Throws(ParseException::class)
    private fun isExpiryInFuture(s: String): Boolean {
        // "MM/yy" parses to midnight on the first day of that month, and so does this month's
        // text. A card is good through the end of its month, so "12/25" passes during all of
        // December 2025. A non-lenient parser rejects a month such as 13.
        val sdf = SimpleDateFormat("MM/yy")
        sdf.isLenient = false
        return !sdf.parse(s).before(sdf.parse(sdf.format(Date())))
    }

    /**
     * Called after the initial view setup.
     */
    private fun onSetupComplete() {}

    private fun setupExpiryDateField(expiryDateField: TextInputEditText) {
        expiryDateField.apply {
            setOnEditorActionListener(imeDoneListener())
            // Five characters fit exactly "MM/yy", for example "08/27".
            val max = 5
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max))
            addTextChangedListener(ExpiryDateWatcher(this))
        }
    }

    /**
     * Keeps the expiry date in the MM/yy form while typing and deleting.
     */
    class ExpiryDateWatcher(val dateText: TextInputEditText) : TextWatcher {
        /**
         * Holds the text from before the latest edit, so onTextChanged can tell whether the text
         * grew.
         */
        private var previousText = ""

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            previousText = s.toString()
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // A longer text counts as typing; a shorter text or a same-length replacement goes to
            // remove.
            when {
                previousText.length < (s ?: throw NullPointerException()).length -> {
                    appendSeparator()
                }

                else -> {
                    remove(s.toString())
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Five characters is a full date, the most the length filter allows, so focusNext is
            // called on the field.
            if (s?.length == 5) {
                dateText.focusNext()
            }
        }

        private fun appendSeparator() {
            val s = dateText.textS()
            // Example: typing "2" after "1" gives "12", which becomes "12/". That setText fires
            // the watcher again with "12/", but three characters is not two, so no second slash is
            // added.
            if (isMonthComplete(s)) {
                s.plus("/").also { s1 ->
                    dateText.setTextKeepCursor(s1)
                }
            }
        }

        private fun isMonthComplete(s: String): Boolean {
            return s.length == 2
        }

        private fun remove(s: String) {
            // Example: deleting the slash from "12/" leaves "12". The previous text ended in "/",
            // so "12/" minus its last character, "12", is set again. That setText fires the
            // watcher with "12" after "12", a same-length change, and since the text is now two
            // characters it is cut to "1".
            if (!previousText.last().isDigit() || isMonthComplete(s)) {
                dropLastChar(previousText).also {
                    dateText.setTextKeepCursor(it)
                }
            }
        }

        private fun dropLastChar(s: String) = s.removeRange(s.lastIndex, s.length)

        private fun TextInputEditText.setTextKeepCursor(s: String) {
            // setText fires this watcher again before setSelection runs; moving the cursor to the
            // end makes the next typed character append.
            setText(s)
            setSelection(textS().length)
        }
    }
}
