package unnamed

import java.math.BigDecimal

/**
 * Told the new amount each time an amount field's amount is set.
 */
fun interface AmountChangeListener {
    fun onAmountChanged(amount: BigDecimal)
}
