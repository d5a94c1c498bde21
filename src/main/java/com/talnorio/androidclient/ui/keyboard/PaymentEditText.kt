/*
 * Currency payment field whose keyboard adds a double-zero key and cash buttons. While
 * isAllSelected is true (set by reselectAll, cleared by onAmountChanged), input replaces the
 * amount instead of editing it: typed text is read as minor units, delete clears, and a cash
 * button sets its amount instead of adding to it.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talnorio.androidclient.R
import java.math.BigDecimal
import unnamed.CashButtonBinder
import unnamed.CurrencyFormatter
import unnamed.KeyboardHelper

class PaymentEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {
    
    private var isAllSelected: Boolean = false

    init {
        keyboard = PaymentKeyboard()
        decimalDigits = CurrencyFormatter.getCurrencyDecimals()
    }
    
    private fun setAllSelected(value: Boolean) {
        isAllSelected = value
        // Keeps the view's select-all-on-focus behaviour in step with the flag.
        setSelectAllOnFocus(value)
    }
    
    override fun setAmount(value: String) {
        if (isAllSelected) {
            // Input is read as minor units, e.g. "5" becomes 0.05 with two decimal places;
            // non-numeric text makes BigDecimal throw.
            val amount = BigDecimal(value).movePointLeft(decimalDigits)
            this.amount = amount
            return
        }
        super.setAmount(value)
    }
    
    override fun appendDigit(digit: String) {
        // A key label longer than one character is treated as the double-zero key rather than a
        // single digit.
        if (digit.length > 1) {
            //Action button (00)
            shiftAmountRight()
            return
        }
        super.appendDigit(digit)
    }
    
    /**
     * Multiplies by one hundred, so 12.34 becomes 1234.
     */
    private fun shiftAmountRight() {
        this.amount = this.amount.movePointRight(2)
    }
    
    override fun deleteLastDigit() {
        if (isAllSelected) {
            this.clearAmount()
            return
        }
        super.deleteLastDigit()
    }
    
    override fun formatAmount(value: BigDecimal): String {
        return CurrencyFormatter.formatCurrency(this.amount)
    }
    
    override fun onAmountChanged(amount: BigDecimal) {
        setAllSelected(false)
    }
    
    /**
     * Clearing first makes the following true call apply afresh even when the flags are already
     * set.
     */
    fun reselectAll() {
        setTextAllSelected(false)
        setTextAllSelected(true)
    }
    
    private fun setTextAllSelected(value: Boolean) {
        setAllSelected(value)
        setTextIsSelectable(value)
    }
    
    private class PaymentKeyboard constructor(
        callback: KeyboardHelper.OnActionListener = KeyboardHelper.Keyboard.defaultCallback
    ) : KeyboardHelper.Keyboard(callback, R.layout.keyboard_payment), CashButtonBinder {
        
        /**
         * Cash buttons are bound only once the inflated layout view exists.
         */
        override fun onKeyboardInflated(view: View) {
            bindCashButtons(view)
        }
        
        override fun onCashButtonClick(v: View) {
            // Requires the keyboard to be attached to a PaymentEditText; the cast throws
            // otherwise.
            val edit = editText as PaymentEditText
            if (!edit.isAllSelected) {
                addCashAmount(editText!!, v)
                return
            }
            edit.amount = readAmount(v)
        }
    }
}
