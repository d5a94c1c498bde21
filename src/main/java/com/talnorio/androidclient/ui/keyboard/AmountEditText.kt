/*
 * Keeps a BigDecimal amount in a text view and shows it formatted. Each assignment to amount
 * clamps the value between minAmount and maxAmount, stores it, redraws the text through
 * formatAmount, and then calls onAmountChanged and the listener. Keypad input goes through
 * appendDigit and deleteLastDigit, which rebuild the amount from its decimal places, while
 * subclasses pick decimalDigits and the formatting.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode
import unnamed.AmountChangeListener
import unnamed.AppException
import unnamed.Logger
import unnamed.million

abstract class AmountEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Holds the clamped value before rounding; only the amount setter writes it.
     */
    private var rawAmount: BigDecimal = defaultAmount

    var onAmountChangedListener: AmountChangeListener? = null
        @JvmName("assignOnAmountChangedListener") set

    var minAmount: BigDecimal = BigDecimal.ZERO
        set(value) {
            field = value
            if (amount < field) amount = field
        }

    var maxAmount: BigDecimal = million()
        @JvmName("assignMaxAmount") set(value) {
            field = value
            if (amount > field) amount = field
        }

    var amount: BigDecimal
        /**
         * Rounds HALF_UP on read, so 1.235 with two digits reads as 1.24; the JvmName on these
         * accessors frees getAmount, setMaxAmount and setOnAmountChangedListener for the explicit
         * functions below.
         */
        @JvmName("amountValue") get() = rawAmount.setScale(decimalDigits, RoundingMode.HALF_UP)
        set(value) {
            // This must run before formatAmount, because the overrides format the amount property
            // rather than the parameter, so the text shows the clamped value.
            rawAmount = getBoundedValue(value)
            text = formatAmount(value)
            // The hook gets the unrounded value, while the listener gets the rounded one.
            onAmountChanged(rawAmount)
            notifyAmountChanged()
        }

    var decimalDigits: Int = 0

    open val defaultAmount: BigDecimal
        get() = BigDecimal.ZERO

    // Clamps the value between minAmount and maxAmount
    private fun getBoundedValue(value: BigDecimal): BigDecimal = value.max(minAmount).min(maxAmount)

    override fun onFinishInflate() {
        super.onFinishInflate()
        setTextIsSelectable(true)
    }

    open fun onAmountChanged(amount: BigDecimal) {}

    open fun formatAmount(value: BigDecimal): String = amount.setScale(decimalDigits, RoundingMode.HALF_UP).toPlainString()

    override fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        Logger.errorThrowable(AppException("Don't use this, use OnAmountChangedListener"))
    }

    override fun addTextChangedListener(watcher: TextWatcher?) {
        Logger.errorThrowable(AppException("Don't use this, use OnAmountChangedListener"))
    }

    // The setter and getter forms that callers use besides the properties.
    fun setOnAmountChangedListener(listener: AmountChangeListener?) { onAmountChangedListener = listener }

    fun setMaxAmount(value: BigDecimal) { maxAmount = value }

    fun getAmount(): BigDecimal = amount

    private fun notifyAmountChanged() {
        onAmountChangedListener?.onAmountChanged(amount)
    }

    fun reset() {
        amount = defaultAmount
    }

    // Shifts the amount one place left and puts the digit in the last decimal place
    open fun appendDigit(digit: String) {
        // With two decimal digits, 1.23 and "4" give 12.30 + 0.04 = 12.34; a non-numeric digit
        // makes BigDecimal throw NumberFormatException.
        amount = amount.movePointRight(1) + BigDecimal(digit).movePointLeft(decimalDigits)
    }

    open fun deleteLastDigit() {
        // Drops the last place, so 12.34 becomes 1.234, which is floored to 1.23.
        amount = amount.movePointLeft(1).setScale(decimalDigits, RoundingMode.FLOOR)
    }
}
