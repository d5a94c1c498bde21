/*
 * Provides a linear layout that inflates the barcode cell layout into itself and shows a
 * caller-supplied bitmap in its image view. Every constructor runs setup, so the image view
 * reference is set before setBarcodeBitmap is called.
 */
package com.talnorio.androidclient.print.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.talnorio.androidclient.R as PrintCellResources

internal class PrintBarcodeCell : LinearLayout {
    private var barcodeImageView: ImageView? = null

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
        val view = LayoutInflater.from(context).inflate(PrintCellResources.layout.print_barcode_cell, this, true)
        barcodeImageView = view.findViewById(PrintCellResources.id.print_barcode_image_view)
    }

    /**
     * A null bitmap is ignored, so whatever image the view showed before stays unchanged.
     */
    fun setBarcodeBitmap(barcode: Bitmap?) {
        if (barcode != null) {
            barcodeImageView!!.setImageBitmap(barcode)
        }
    }
}
