package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import java.math.BigDecimal
import unnamed.UnitTypes

class WeightedEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {

    /**
     * Empty until set; the shown label comes from UnitTypes.getAbbreviation.
     */
    var unitType: String = ""

    init {
        keyboard = DecimalEditText.DecimalKeyboard()
        decimalDigits = 3 //Number of digits to the right of the decimal point
    }
    
    override fun formatAmount(value: BigDecimal): String =
        this.amount.toPlainString() + " " + UnitTypes.getAbbreviation(unitType)
}
