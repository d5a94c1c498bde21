/*
 * Amount text without a custom keyboard that uses the currency's decimal places and shows the
 * stored, already clamped amount through CurrencyFormatter instead of the value passed in.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import java.math.BigDecimal
import unnamed.CurrencyFormatter

class CurrencyAmountText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AmountEditText(context, attrs, defStyleAttr) {

    init {
        decimalDigits = CurrencyFormatter.getCurrencyDecimals()
    }

    override fun formatAmount(value: BigDecimal): String = CurrencyFormatter.formatCurrency(amount)
}
