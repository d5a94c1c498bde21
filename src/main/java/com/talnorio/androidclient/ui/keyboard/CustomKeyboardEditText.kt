package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import java.math.BigDecimal
import unnamed.KeyboardHelper

/**
 * An amount field typed on the app's own keyboard instead of the system one: the keyboard shows
 * while the field has focus and goes away when it loses it.
 */
abstract class CustomKeyboardEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AmountEditText(context, attrs, defStyleAttr) {

    var keyboard: KeyboardHelper.Keyboard? = null

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        showSoftInputOnFocus = false
    }

    fun setOnActionClickListener(listener: KeyboardHelper.OnActionListener) {
        keyboard?.callback = listener
    }

    /** The text of the keyboard's action key. */
    fun setActionString(text: String) {
        keyboard?.actionText = text
    }

    open fun setAmount(value: String) {
        amount = BigDecimal(value)
    }

    fun clearAmount() {
        amount = BigDecimal.ZERO
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) keyboard?.attach(this) else keyboard?.remove()
    }
}
