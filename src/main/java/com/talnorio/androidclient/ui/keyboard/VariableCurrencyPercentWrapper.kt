/*
 * Builds its parent wrapper's currency and percent pair from the variable subclasses, using the
 * same attrs and style. Both start with variable already true, so either field shows blank for a
 * zero amount before it is ever focused.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet

class VariableCurrencyPercentWrapper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CurrencyPercentWrapper(context, attrs, defStyleAttr) {
    
    override fun prepareViews(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val currencyEditText = VariableCurrencyEditText(context, attrs, defStyle)
        currencyEditText.variable = true
        this.currencyEditText = currencyEditText

        val percentEditText = VariablePercentEditText(context, attrs, defStyle)
        percentEditText.variable = true
        this.percentEditText = percentEditText
    }
}
