/*
 * Whole-number field with its own numeric keyboard, capped at million(); deleting divides the
 * stored amount by ten while the display truncates, so fractions can sit unseen in the stored
 * value.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import com.talnorio.androidclient.R
import java.math.BigDecimal
import java.math.RoundingMode
import unnamed.KeyboardCloseListener
import unnamed.KeyboardHelper
import unnamed.Logger
import unnamed.million

class NumericEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomKeyboardEditText(context, attrs, defStyleAttr), KeyboardCloseListener {
    
    init {
        maxAmount = million()
        keyboard = NumericKeyboard()
        decimalDigits = 0
    }
    
    /**
     * Rounds down to decimalDigits places, so a stored 12.3 shows as 12.
     */
    override fun formatAmount(value: BigDecimal): String =
        this.amount.setScale(decimalDigits, RoundingMode.FLOOR).toPlainString()
    
    override fun deleteLastDigit() {
        // Exact division: 123 becomes 12.3 (shown as 12); a lone 7 becomes 0.7, which is under
        // one, so it resets to minAmount.
        var newValue = this.amount.divide(BigDecimal.TEN)
        if (newValue < BigDecimal.ONE) newValue = this.minAmount
        this.amount = newValue
    }
    
    /**
     * Appends a dot to the shown text unless one is already there.
     */
    override fun onKeyboardClosed() {
        if (text.contains('.')) {
            Logger.debug("Clicked dot when there's already a dot displayed.")
            return
        }
        setText("${this.text}.")
    }
    
    private class NumericKeyboard constructor(
        callback: KeyboardHelper.OnActionListener = KeyboardHelper.Keyboard.defaultCallback
    ) : KeyboardHelper.Keyboard(callback, R.layout.keyboard_numeric)
}
