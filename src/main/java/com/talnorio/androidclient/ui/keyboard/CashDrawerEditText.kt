/*
 * Currency amount field whose custom keyboard layout also carries cash buttons bound through
 * CashButtonBinder. It uses the currency's decimal places and formats with CurrencyFormatter, and
 * a key longer than one character multiplies the amount by one hundred instead of appending a
 * digit.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talnorio.androidclient.R
import java.math.BigDecimal
import unnamed.CashButtonBinder
import unnamed.CurrencyFormatter
import unnamed.KeyboardHelper.OnActionListener as KeyboardActionListener
import unnamed.KeyboardHelper.Keyboard as KeyboardHandle

class CashDrawerEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {

    init {
        keyboard = DrawerKeyboard()
        decimalDigits = CurrencyFormatter.getCurrencyDecimals()
    }

    override fun formatAmount(value: BigDecimal): String {
        return CurrencyFormatter.formatCurrency(amount)
    }

    override fun appendDigit(digit: String) {
        // Keys with more than one character shift the amount by two places
        if (digit.length > 1) {
            // Only the key's length is checked, so 1.23 becomes 123, which the setter then clamps
            // to maxAmount.
            shiftAmountByCents()
        } else {
            super.appendDigit(digit)
        }
    }

    private fun shiftAmountByCents() {
        amount = amount.movePointRight(2)
    }

    private class DrawerKeyboard(callback: KeyboardActionListener = KeyboardHandle.defaultCallback) :
        KeyboardHandle(callback, R.layout.keyboard_drawer),
        CashButtonBinder {

        /**
         * Both supertypes provide getKeyAmount, so the CashButtonBinder version is chosen
         * explicitly.
         */
        override fun getKeyAmount(v: View): BigDecimal = super<CashButtonBinder>.getKeyAmount(v)

        override fun onKeyboardInflated(view: View) {
            bindCashButtons(view)
        }

        override fun onExtraKeyClick(v: View) {
            // The !! requires the keyboard to be attached to an edit text whenever a cash button
            // is clicked.
            onCashButtonClick(editText!!, v)
        }
    }
}
