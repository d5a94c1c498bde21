/*
 * Draws a thin stroked outline over a relative layout: a rectangle around its bounds plus two
 * full-height vertical dividers at 30% and 70% of its width. The path is rebuilt on every layout
 * pass from the current size, and onDraw strokes it with the paint configured in the constructor.
 */
package com.talnorio.androidclient.ui

import unnamed.talnorioLightBorder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.RelativeLayout

class CounterFrameRelativeLayout : RelativeLayout {
    private val paint: Paint = Paint()
    private val path: Path = Path()
    private var viewWidth: Float = 0.toFloat()
    private var viewHeight: Float = 0.toFloat()
    private var offset = 0f

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        paint.color = talnorioLightBorder
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f
        paint.isAntiAlias = true

        path.fillType = Path.FillType.EVEN_ODD

        // Layouts skip onDraw by default. Clearing this flag lets the frame path be drawn.
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // build the path
        buildFramePath()
    }

    private fun buildFramePath() {
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()

        path.reset()
        path.moveTo(offset, offset)
        path.lineTo(viewWidth, offset)
        path.lineTo(viewWidth, viewHeight)
        path.lineTo(offset, viewHeight)
        path.close()

        // For a view 200 px wide, the interval is 20, so the dividers sit at x = 60 and x = 140
        // and run from the top offset to the full height.
        val interval = viewWidth / 10
        var pos = interval * 3
        path.moveTo(pos, offset)
        path.lineTo(pos, viewHeight)

        pos = interval * 7
        path.moveTo(pos, offset)
        path.lineTo(pos, viewHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPath(path, paint)
    }
}
