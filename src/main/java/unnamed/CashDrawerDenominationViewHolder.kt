package unnamed

import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination
import com.talnorio.androidclient.ui.keyboard.NumericEditText
import java.math.BigDecimal

/**
 * callback runs after every stepper change, once this row's total has been redrawn.
 */
class CashDrawerDenominationViewHolder(itemView: View, val callback: () -> Unit) :
    DenominationViewHolder(
        itemView,
    ) {

    /**
     * Set by bind; updateTotal reads it, so it must not run before the first bind.
     */
    lateinit var item: CashDrawerDenomination

    /**
     * The stepper is bound once, when the holder is built, starting at 0.
     */
    private val stepperHelper: NumericStepper = DenominationStepperHelper(itemView).apply {
        bind()
    }

    override fun bind(denomination: CashDrawerDenomination) {
        this.item = denomination
        val currencyFormat =
            when {
                // Whole-unit denominations are shown without decimals; coins keep the cents.
                denomination.shouldRound -> CurrencyFormatter.getIntegerCurrencyFormat()
                else -> CurrencyFormatter.getCurrencyFormat()
            }
        // Set the currency label value
        itemView.findViewById<TextView>(R.id.cash_drawer_denominations_currency)
            .text = CurrencyFormatter.formatWith(currencyFormat, denomination.value.toBigDecimal())
        // Shows the item's own count; the listener is cleared first so that a recycled row does not
        // write this count into the item it showed before.
        itemView.findViewById<NumericEditText>(R.id.stepper_numeric_text).onAmountChangedListener = null
        stepperHelper.amount = denomination.count.toBigDecimal()
        // Update the value when the stepper is updated
        itemView.findViewById<NumericEditText>(R.id.stepper_numeric_text)
            .onAmountChangedListener = object : AmountChangeListener {
                override fun onAmountChanged(amount: BigDecimal) {
                    // toInt drops any fraction, so 2.7 becomes a count of 2.
                    denomination.count = amount.toInt()
                    updateTotal()
                    callback()
                }
            }
        // Shows the total for the current count straight away, before any stepper change.
        updateTotal()
    }

    /**
     * Displays the current total value defined by the numericStepper number of bills
     */
    private fun updateTotal() {
        itemView.findViewById<TextView>(R.id.cash_drawer_denominations_total).text =
            CurrencyFormatter.formatCurrency(this.item.total.toBigDecimal())
    }

    class DenominationStepperHelper(private val view: View) : NumericStepper {
        override val stepperLayout: View
            get() = view.findViewById(R.id.cash_drawer_denominations_stepper)
        override val startValue: Int
            get() = 0
    }
}
