package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import java.math.BigDecimal
import unnamed.isZero

/**
 * Like a PercentEditText, except that the user can clear the value of this view rather than leaving it at 0.00%.
 * This allows the user to operate as if there was no entered value instead of setting a value of 0.00%.
 */
class VariablePercentEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PercentEditText(context, attrs, defStyleAttr) {

    /**Make this editable to have a blank("%" symbol not shown as well) input:*/
    var variable: Boolean = false
    /**
     * Blank only when variable mode is on and the amount is zero; a non-zero amount always shows.
     */
    private val isVariableBlank: Boolean
        get() = variable && amount.isZero()
    
    override fun formatAmount(value: BigDecimal): String =
        if (isVariableBlank) "" else this.amount.toPlainString() + "%"
    
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Focusing turns variable mode on for good, so a later zero shows blank instead of
        // "0.00%".
        if (focused) variable = true
    }
}
