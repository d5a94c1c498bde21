/*
 * Custom-keyboard amount field on the decimal keyboard layout with a fixed two decimal places, so
 * typing 5 into 0.00 gives 0.05, and deleting that digit gives 0.00 again.
 */
package com.talnorio.androidclient.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import com.talnorio.androidclient.R
import unnamed.KeyboardHelper.OnActionListener as KeyboardActionListener
import unnamed.KeyboardHelper.Keyboard as KeyboardHandle

class DecimalEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CustomKeyboardEditText(context, attrs, defStyleAttr) {

    init {
        keyboard = DecimalKeyboard()
        decimalDigits = 2
    }

    class DecimalKeyboard(callback: KeyboardActionListener = KeyboardHandle.defaultCallback) :
        KeyboardHandle(callback, R.layout.keyboard_decimal)
}
