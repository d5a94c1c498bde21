/*
 * Draws a filled blue triangle in a view's top-right corner with a white quantity string over it.
 * The triangle's path is rebuilt on each layout from the view's width. Setting quantity
 * invalidates the view so onDraw paints the new value, and a null or empty quantity draws nothing.
 */
package com.talnorio.androidclient.ui.common

import unnamed.talnorioBlue
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.talnorio.androidclient.R

class MenuItemCornerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val shadowRadius = 12f
    /**
     * The text is inset from the top and right edges by a tenth of the corner size.
     */
    private val cornerPadding: Float = context.resources.getDimension(R.dimen.corner_layout_size) / 10
    private val orderTypeTextBounds = Rect()
    private val quantityPath = Path().apply {
        fillType = Path.FillType.EVEN_ODD
    }
    private val quantityTextPaint = Paint().apply {
        color = Color.WHITE
        typeface = Typeface.SANS_SERIF
        textSize = context.resources.getDimension(R.dimen.menu_corner_text_size)
        isAntiAlias = true
        setShadowLayer(shadowRadius, 0f, -1f, Color.RED)
    }
    private val cornerPaint = Paint().apply {
        color = talnorioBlue
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 3f
        isAntiAlias = true
    }
    var quantity: String? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the width is used, so the points (0,0), (w,0) and (w,w) cover the half above the
        // diagonal of a w-by-w square.
        val length = (right - left).toFloat()
        quantityPath.apply {
            reset()
            moveTo(0f, 0f)
            lineTo(length, 0f)
            lineTo(length, length)
            close()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val quantity = this.quantity ?: return
        if (quantity.isNotEmpty()) {
            quantityTextPaint.getTextBounds(quantity, 0, quantity.length, orderTypeTextBounds)
            canvas?.drawPath(quantityPath, cornerPaint)
            // Right-aligns the text and puts its baseline below the top: width 100, bounds 20 by
            // 14 and inset 5 give x = 75, y = 19.
            canvas?.drawText(quantity, (canvas.width.toFloat() - orderTypeTextBounds.width() - cornerPadding), orderTypeTextBounds.height() + cornerPadding, quantityTextPaint)
        }
    }
}
