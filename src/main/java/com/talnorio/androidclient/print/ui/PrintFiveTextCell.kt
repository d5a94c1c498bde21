/*
 * Provides a linear layout that inflates the five-text cell layout into itself and exposes its
 * text views so callers can fill them. Every constructor runs setup, which looks up all five views
 * by id. The fields can be read from outside but are assigned only in setup.
 */
package com.talnorio.androidclient.print.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorio.androidclient.R as PrintCellResources

internal class PrintFiveTextCell : LinearLayout {
    /**
     * Null until setup runs, and also if the inflated layout has no view with the matching id.
     */
    var firstTextView: TextView? = null
        private set
    var secondTextView: TextView? = null
        private set
    var thirdTextView: TextView? = null
        private set
    var fourthTextView: TextView? = null
        private set
    var fifthTextView: TextView? = null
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
        // Passing true attaches the inflated views to this cell and returns the cell itself, so
        // the lookups below search this cell's children.
        val view = LayoutInflater.from(context).inflate(PrintCellResources.layout.print_five_text_cell, this, true)
        firstTextView = view.findViewById(PrintCellResources.id.print_five_text_first_text_view)
        secondTextView = view.findViewById(PrintCellResources.id.print_five_text_second_text_view)
        thirdTextView = view.findViewById(PrintCellResources.id.print_five_text_third_text_view)
        fourthTextView = view.findViewById(PrintCellResources.id.print_five_text_fourth_text_view)
        fifthTextView = view.findViewById(PrintCellResources.id.print_five_text_fifth_text_view)
    }
}
