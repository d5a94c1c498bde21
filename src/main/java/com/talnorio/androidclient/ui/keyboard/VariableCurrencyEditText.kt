/*
 * Currency field that can show blank instead of a zero amount. Once variable is set, either
 * directly or by the view gaining focus, a zero amount formats as an empty string. Any other
 * amount goes through CurrencyFormatter.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import java.math.BigDecimal
import unnamed.CurrencyFormatter
import unnamed.isZero

class VariableCurrencyEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CurrencyEditText(context, attrs, defStyleAttr) {
    
    var variable: Boolean = false
    
    private val isVariableBlank: Boolean
        get() = variable && amount.isZero()
    
    override fun formatAmount(value: BigDecimal): String =
        if (isVariableBlank) "" else CurrencyFormatter.formatCurrency(this.amount)
    
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Focus switches blank mode on, but losing focus never switches it off.
        if (focused) variable = true
    }
}
