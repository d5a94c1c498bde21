package com.talnorio.androidclient.print.ui

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout

/**
 * Blank paper: as many lines as asked, each as tall as text of the given size.
 */
internal class PrintEmptyCell(context: Context) : LinearLayout(context) {

    fun setEmptyLines(textSize: Int, lines: Int) {
        val lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), resources.displayMetrics)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, (lineHeight * lines).toInt())
    }
}
