/*
 * Provides a linear layout that inflates the four-text cell layout into itself and exposes its
 * four text views for callers to fill. Every constructor runs setup, which assigns the fields by
 * id lookup. The fields can be read from outside but are assigned only here.
 */
package com.talnorio.androidclient.print.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorio.androidclient.R as PrintCellResources

internal class PrintFourTextCell : LinearLayout {
    var firstTextView: TextView? = null
        private set
    var secondTextView: TextView? = null
        private set
    var thirdTextView: TextView? = null
        private set
    var fourthTextView: TextView? = null
        private set

    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context,
                attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context)
    }

    private fun setup(context: Context) {
        // With attachToRoot set to true, the returned view is this cell, so each findViewById
        // below searches the children that were just inflated.
        val view = LayoutInflater.from(context).inflate(PrintCellResources.layout.print_four_text_cell, this, true)
        firstTextView = view.findViewById(PrintCellResources.id.print_four_text_first_text_view)
        secondTextView = view.findViewById(PrintCellResources.id.print_four_text_second_text_view)
        thirdTextView = view.findViewById(PrintCellResources.id.print_four_text_third_text_view)
        fourthTextView = view.findViewById(PrintCellResources.id.print_four_text_fourth_text_view)
    }
}
