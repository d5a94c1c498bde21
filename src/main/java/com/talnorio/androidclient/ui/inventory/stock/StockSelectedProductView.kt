/*
 * Shows a selected product's details, stock level, counted amount and difference, with the counted
 * amount editable. onFinishInflate caps that field and hooks its custom keyboard so that the
 * keyboard's action button calls focusNextListener. bindViewState then fills the fields from a
 * ViewState and reports edits to an AmountListener.
 */
package com.talnorio.androidclient.ui.inventory.stock

import com.talnorio.androidclient.R
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talnorio.androidclient.ui.keyboard.DecimalEditText

import java.math.BigDecimal
import java.math.RoundingMode

import unnamed.AmountChangeListener
import unnamed.million
import unnamed.KeyboardHelper

class StockSelectedProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ViewState {
        fun getCategory(): String
        fun getItemNumber(): String
        fun getBarcode(): String?
        fun getInStock(): BigDecimal
        fun getCounted(): BigDecimal
        fun getName(): String?
    }

    interface FocusNextListener {
        fun onFocusNext()
    }

    interface AmountListener {
        fun onAmountSet(amount: BigDecimal)
    }

    /**
     * Read on each keyboard action click; when it is null the click does nothing.
     */
    var focusNextListener: FocusNextListener?=null

    override fun onFinishInflate() {
        super.onFinishInflate()

        val counted = findViewById<DecimalEditText>(R.id.selected_product_holder_counted)
        setup(counted)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun setup(countedEdit: DecimalEditText) {
        countedEdit.maxAmount = million()
        val keyboard = countedEdit.keyboard
        // With no keyboard on the field, neither select-all handling nor the focus-next callback
        // is wired up.
        if (keyboard != null) {
            keyboard.setListener(object : KeyboardHelper.KeyboardVisibilityListener {
                override fun onAttached(keyboard: KeyboardHelper.Keyboard) {
                    // While the custom keyboard is attached, focusing the field selects all its
                    // text, so typing replaces the old count.
                    countedEdit.setSelectAllOnFocus(true)
                    countedEdit.setTextIsSelectable(true)
                }

                override fun onDetached(keyboard: KeyboardHelper.Keyboard) {
                    countedEdit.setSelectAllOnFocus(false)
                }
            })
            keyboard.callback = object : KeyboardHelper.OnActionListener {
                override fun onActionClicked(keyboard: KeyboardHelper.Keyboard, id: Int) {
                    focusNextListener?.onFocusNext()
                }
            }
        }
    }

    fun requestCountedFocus() {
        findViewById<DecimalEditText>(R.id.selected_product_holder_counted).requestFocus()
    }

    /**
     * Fills every field from viewState and then replaces the counted field's amount listener;
     * amountListener is wrapped even when null, and changes are then dropped. The difference is
     * computed from the unrounded values and rounded afterwards, so it can disagree with the shown
     * amounts: counted 1.004 and in stock 0.999 both show 1.00, yet the difference shows 0.01.
     */
    fun bindViewState(viewState: ViewState, amountListener: AmountListener?) {
        (findViewById<View>(R.id.selected_product_holder_category) as TextView).text =
            viewState.getCategory()
        (findViewById<View>(R.id.selected_product_holder_name) as TextView).text = viewState.getName()
        (findViewById<View>(R.id.selected_product_holder_item_number) as TextView?)?.let {
            // Reached only when the layout has an item number view; the barcode view below is
            // optional in the same way.
            it.text = viewState.getItemNumber()
        }
        (findViewById<View>(R.id.selected_product_holder_barcode) as TextView?)?.let {
            it.text = viewState.getBarcode()
        }
        (findViewById<View>(R.id.selected_product_holder_in_stock) as TextView).text =
            formatAmount(viewState.getInStock())
        (findViewById<View>(R.id.selected_product_holder_counted) as DecimalEditText).setText(
            formatAmount(viewState.getCounted())
        )
        (findViewById<View>(R.id.selected_product_holder_diff) as TextView).text =
            formatAmount(viewState.getCounted().subtract(viewState.getInStock()))

        (findViewById<View>(R.id.selected_product_holder_counted) as DecimalEditText ).setOnAmountChangedListener(AmountListenerAdapter(amountListener))
    }

    fun removeKeyboard() {
        (findViewById<View>(R.id.selected_product_holder_counted) as DecimalEditText).keyboard?.remove()
    }

    private class AmountListenerAdapter(private val listener: AmountListener?) :
        AmountChangeListener {

        override fun onAmountChanged(amount: BigDecimal) {
            if (listener != null) {
                listener.onAmountSet(amount)
            }
        }
    }

    private fun formatAmount(decimal: BigDecimal): String {
        // HALF_UP rounds ties away from zero: 2.345 becomes "2.35" and -0.125 becomes "-0.13";
        // toPlainString keeps the result out of exponent notation.
        return decimal.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
