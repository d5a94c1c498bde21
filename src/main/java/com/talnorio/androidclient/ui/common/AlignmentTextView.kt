/*
 * Draws a start string at the left padding and an end string against the right padding of a
 * button, both centred vertically. setText(textStart, textEnd) stores the pair and empties the
 * normal text. onDraw draws the pair only while that text is empty, and hands the end string to
 * the overridable drawEndText.
 */
package com.talnorio.androidclient.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView

open class AlignmentTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr) {
    protected val paintAlignment = Paint()
    private var startText: String? = null
    var textEnd: String? = null
        private set

    open fun setText(textStart: String, textEnd: String?) {
        if (textEnd == null) {
            super.setText(textStart)
            return
        }
        // Clearing the text runs the overridden setText below, which nulls both fields, so the
        // fields must be assigned after this call.
        super.setText(null)
        this.startText = textStart
        this.textEnd = textEnd
        // Typeface and size are copied now, so later changes to them show only after the next
        // call.
        paintAlignment.setColor(Color.WHITE)
        paintAlignment.setTypeface(typeface)
        paintAlignment.setTextSize(textSize)
        paintAlignment.setAntiAlias(true)
        invalidate()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        textEnd = null
        startText = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (text != null && !TextUtils.isEmpty(text)) {
            return
        }

        if (textEnd == null || startText == null) {
            return
        }

        drawContent(canvas)
    }

    private fun drawContent(canvas: Canvas?) {
        // Centres the baseline vertically: with ascent -30 and descent 8 on a 100-pixel canvas, y
        // = 50 - (-22 / 2) = 61.
        val textY = canvas!!.height / 2 - (paintAlignment.descent() + paintAlignment.ascent()) / 2
        val textWidth = paintAlignment.measureText(textEnd)
        val textX = width - textWidth - paddingEnd
        startText?.let { start ->
            canvas.drawText(start, (paddingStart).toFloat(), textY, paintAlignment)
        }
        drawEndText(canvas, textX, textY)
    }

    protected open fun drawEndText(canvas: Canvas?, textX: Float, textY: Float) {
        textEnd?.let { end ->
            canvas?.drawText(end, textX, textY, paintAlignment)
        }
    }
}
