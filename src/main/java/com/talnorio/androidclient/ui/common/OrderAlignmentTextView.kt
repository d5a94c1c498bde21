/*
 * Draws the end string of an AlignmentTextView shifted left and framed by a 1-pixel rounded
 * outline in the text's paint colour. setText measures the end string and builds the outline
 * paint, and drawEndText uses both, so setText with an end string must come first.
 */
package com.talnorio.androidclient.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import unnamed.ViewUtil

class OrderAlignmentTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AlignmentTextView(context, attrs, defStyleAttr) {
    private lateinit var endPaint: Paint
    private val textBounds = Rect()
    private val roundRect = RectF()
    private val horizontalPadding = ViewUtil.dpToPx(13f)
    private val verticalPadding = ViewUtil.dpToPx(10f)
    private val cornerRadius = ViewUtil.dpToPx(2f)
    private val endOffsetX = ViewUtil.dpToPx(12f)

    override fun setText(textStart: String, textEnd: String?) {
        super.setText(textStart, textEnd)

        val paint = Paint(paintAlignment).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        paint.getTextBounds(this.textEnd, 0, this.textEnd!!.length, textBounds)
        endPaint = paint
    }

    override fun drawEndText(canvas: Canvas?, textX: Float, textY: Float) {
        val offsetX = textX - endOffsetX
        super.drawEndText(canvas, offsetX, textY)
        val textCenterX = textBounds.exactCenterX()
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        roundRect.apply {
            // textBounds is relative to the baseline origin, so its centre plus the draw position
            // gives the centre on the canvas. Bounds 0..40 by -20..0 drawn at (200, 50) with
            // paddings 13 and 10 give a box from (187, 20) to (253, 60).
            left = textCenterX + offsetX - (horizontalPadding + (textWidth / 2))
            right = textCenterX + offsetX + (horizontalPadding + (textWidth / 2))
            top = textY + textBounds.exactCenterY() - (verticalPadding + (textHeight / 2))
            bottom = textY + textBounds.exactCenterY() + (verticalPadding + (textHeight / 2))
        }
        canvas?.drawRoundRect(roundRect, cornerRadius, cornerRadius, endPaint)

    }
}
