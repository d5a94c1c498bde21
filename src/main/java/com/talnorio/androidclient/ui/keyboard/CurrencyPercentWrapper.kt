/*
 * Stacks a CurrencyEditText and a PercentEditText in one FrameLayout and shows only one of them,
 * chosen by currencyMode. Construction builds both children through prepareViews, gives them IDs
 * and full-size layout params, adds them, and starts in currency mode. reset, setAmount, getAmount
 * and setHint act only on the visible child, while the amount listener goes to both.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talnorio.androidclient.R
import java.math.BigDecimal
import unnamed.AmountChangeListener
import unnamed.gone
import unnamed.visible

open class CurrencyPercentWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {

    protected lateinit var currencyEditText: CurrencyEditText
    lateinit var percentEditText: PercentEditText
    /**
     * Picks the child that reset, setAmount, getAmount and setHint use; switching it leaves each
     * child's own amount and hint as they were.
     */
    private var currencyMode: Boolean = true

    init {
        // prepareViews is open but runs from init, so an override runs before its subclass's own
        // property initializers.
        initViews(context, attrs, defStyleAttr)
        setCurrency(true)
    }

    fun setCurrency(enabled: Boolean) {
        currencyMode = enabled
        applyCurrencyMode(enabled)
    }

    // Shows the edit text of the selected mode and hides the other one
    private fun applyCurrencyMode(enabled: Boolean) {
        // Both children fill the frame, so hiding the inactive one with gone() leaves only the
        // active one on screen.
        applyToEditTexts(enabled, { visible() }, { gone() })
    }

    private fun applyToEditTexts(
        enabled: Boolean,
        activeAction: CustomKeyboardEditText.() -> Unit,
        inactiveAction: CustomKeyboardEditText.() -> Unit,
    ) {
        if (enabled) {
            currencyEditText.activeAction()
            percentEditText.inactiveAction()
        } else {
            currencyEditText.inactiveAction()
            percentEditText.activeAction()
        }
    }

    var onAmountChangedListener: AmountChangeListener?
        get() = percentEditText.onAmountChangedListener
        set(value) {
            currencyEditText.onAmountChangedListener = value
            percentEditText.onAmountChangedListener = value
        }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        prepareViews(context, attrs, defStyleAttr)
        // Gives each child a distinct ID from R.id, after prepareViews has created them.
        currencyEditText.id = R.id.edit_wrapper_currency
        percentEditText.id = R.id.edit_wrapper_percent
        currencyEditText.setupLayoutParams()
        percentEditText.setupLayoutParams()
        addView(currencyEditText)
        addView(percentEditText)
    }

    protected open fun prepareViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        currencyEditText = CurrencyEditText(context, attrs, defStyleAttr)
        // Both children receive the wrapper's own XML attributes and default style.
        percentEditText = PercentEditText(context, attrs, defStyleAttr)
    }

    private fun CustomKeyboardEditText.setupLayoutParams() {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun reset() {
        if (currencyMode) {
            currencyEditText.reset()
        } else {
            percentEditText.reset()
        }
    }

    fun setAmount(amount: BigDecimal) {
        if (currencyMode) {
            currencyEditText.amount = amount
        } else {
            percentEditText.amount = amount
        }
    }

    fun getAmount(): BigDecimal {
        return if (currencyMode) {
            currencyEditText.amount
        } else {
            percentEditText.amount
        }
    }

    fun setHint(hint: String) {
        if (currencyMode) {
            currencyEditText.hint = hint
        } else {
            percentEditText.hint = hint
        }
    }
}
