/*
 * A LinearLayout that holds one full-width TextView whose horizontal-centre gravity centres each
 * line. Callers fill in its text through textView.
 */
package com.talnorio.androidclient.print.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One line of text centred across the receipt.
 */
internal class PrintCenterAlignedTextCell(context: Context) : LinearLayout(context) {
    var textView: TextView? = TextView(context).apply { gravity = Gravity.CENTER_HORIZONTAL }
        private set

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
