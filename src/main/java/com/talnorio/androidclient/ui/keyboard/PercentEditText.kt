/*
 * Percentage field that shares the decimal keyboard, is capped at 100 with two decimal places, and
 * shows the amount in plain notation followed by a percent sign.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import java.math.BigDecimal

open class PercentEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {
    
    init {
        keyboard = DecimalEditText.DecimalKeyboard()
        maxAmount = BigDecimal(100)
        decimalDigits = 2
    }
    
    override fun formatAmount(value: BigDecimal): String {
        return this.amount.toPlainString() + "%"
    }
}
