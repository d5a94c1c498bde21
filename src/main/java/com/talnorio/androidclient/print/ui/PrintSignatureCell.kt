/*
 * Provides a linear layout that holds a signature image, two spacer text views and the x text
 * view, all inflated from the signature cell layout. Every constructor runs setup, which casts
 * each found view to its type, so a missing id or a wrong view type fails while the cell is being
 * built. Callers then set the text size and supply the bitmap.
 */
package com.talnorio.androidclient.print.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorio.androidclient.R as PrintCellResources

internal class PrintSignatureCell : LinearLayout {
    private var signatureImageView: ImageView? = null
    private var firstSpacerTextView: TextView? = null
    private var secondSpacerTextView: TextView? = null
    private var xTextView: TextView? = null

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
        val view = LayoutInflater.from(context).inflate(PrintCellResources.layout.print_signature_cell, this, true)
        firstSpacerTextView = view.findViewById<View>(PrintCellResources.id.print_signature_first_spacer_text_view) as TextView
        secondSpacerTextView = view.findViewById<View>(PrintCellResources.id.print_signature_second_spacer_text_view) as TextView
        xTextView = view.findViewById<View>(PrintCellResources.id.print_signature_x_text_view) as TextView
        signatureImageView = view.findViewById<View>(PrintCellResources.id.print_signature_image_view) as ImageView
    }

    /**
     * Gives the two spacers and the x view the same size and leaves the image untouched. The Int
     * becomes the float TextView.textSize setter, which reads it as scaled pixels, so 12 means
     * 12sp.
     */
    fun setTextSize(textSize: Int) {
        val textSizeFloat = textSize.toFloat()
        firstSpacerTextView!!.textSize = textSizeFloat
        secondSpacerTextView!!.textSize = textSizeFloat
        xTextView!!.textSize = textSizeFloat
    }

    /**
     * A null signature is ignored and the previous image remains.
     */
    fun setSignatureBitmap(signature: Bitmap?) {
        if (signature != null) {
            signatureImageView!!.setImageBitmap(signature)
        }
    }
}
