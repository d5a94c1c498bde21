/*
 * Currency amount field on the plain currency keyboard layout. It takes the currency's decimal
 * places, formats through CurrencyFormatter, and treats any key longer than one character as a
 * shift of two places.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import com.talnorio.androidclient.R
import java.math.BigDecimal
import unnamed.CurrencyFormatter
import unnamed.KeyboardHelper.OnActionListener as KeyboardActionListener
import unnamed.KeyboardHelper.Keyboard as KeyboardHandle

open class CurrencyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {

    init {
        keyboard = CurrencyKeyboard()
        decimalDigits = CurrencyFormatter.getCurrencyDecimals()
    }

    override fun appendDigit(digit: String) {
        // Keys with more than one character shift the amount by two places
        if (digit.length > 1) {
            shiftAmountByCents()
        } else {
            super.appendDigit(digit)
        }
    }

    private fun shiftAmountByCents() {
        // With two decimals, 4.56 becomes 456, which reads back as 456.00 after clamping.
        amount = amount.movePointRight(2)
    }

    /**
     * Formats the stored amount, already clamped by the setter, rather than the argument.
     */
    override fun formatAmount(value: BigDecimal): String = CurrencyFormatter.formatCurrency(amount)

    private class CurrencyKeyboard(callback: KeyboardActionListener = KeyboardHandle.defaultCallback) :
        KeyboardHandle(callback, R.layout.keyboard_currency)
}
