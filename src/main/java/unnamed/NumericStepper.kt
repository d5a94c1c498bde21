/*
 * Wires a stepper layout's header, numeric text and plus and minus buttons so each tap changes the
 * amount by one. Implementers supply only the layout and the start value, and createStepper does
 * this for a plain View. Call bind once before use: it sets the starting amount and attaches the
 * click listeners.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.keyboard.CustomKeyboardEditText
import java.math.BigDecimal

interface NumericStepper {

    val startValue: Int

    val headerTextRes: Int
        get() = R.string.edit_tables_header_seats

    val stepperLayout: View

    /**
     * Views are looked up on every access, so stepperLayout must contain these ids.
     */
    val editText: CustomKeyboardEditText
        get() = stepperLayout.findViewById(R.id.stepper_numeric_text)

    private val minusButton: View
        get() = stepperLayout.findViewById(R.id.stepper_numeric_minus)

    private val plusButton: View
        get() = stepperLayout.findViewById(R.id.stepper_numeric_plus)

    /**
     * Reads and writes go straight to the edit text, which holds the value.
     */
    var amount: BigDecimal
        get() = editText.amount
        set(amount) {
            editText.amount = amount
        }

    fun setMinusEnabled(enabled: Boolean) {
        minusButton.isEnabled = enabled
    }

    fun setPlusEnabled(enabled: Boolean) {
        plusButton.isEnabled = enabled
    }

    fun bind() {
        bindHeader(stepperLayout)
        initEditText()
        setupPlusButton()
        setupMinusButton()
    }

    private fun bindHeader(view: View) {
        // The ?. skips layouts that lack this header view.
        view.findViewById<TextView>(R.id.fragment_edit_table_guest_text)?.apply {
            setText(headerTextRes)
        }
    }

    private fun initEditText() {
        editText.apply {
            // The start value becomes the amount, and zero is set as its minimum.
            amount = startValue.toBigDecimal()
            minAmount = BigDecimal.ZERO
            setTextColor(talnorioBlue)
        }
    }

    private fun setupPlusButton() {
        plusButton.setOnClickListener {
            val text = editText
            val currentAmount = text.amount
            // For example, 3 becomes 4; no upper bound is checked here.
            val newAmount = currentAmount + BigDecimal.ONE
            text.amount = newAmount
        }
    }

    private fun setupMinusButton() {
        minusButton.setOnClickListener {
            val text = editText
            val currentAmount = text.amount
            val newAmount = currentAmount - BigDecimal.ONE
            text.amount = newAmount
        }
    }

    companion object Factory {

        fun createStepper(view: View, initialValue: Int): NumericStepper {
            return object : NumericStepper {
                override val stepperLayout: View = view
                override val startValue: Int = initialValue
            }
        }
    }
}
