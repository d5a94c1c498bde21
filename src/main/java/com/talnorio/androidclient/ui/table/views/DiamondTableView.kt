/*
 * Draws a diamond table: it measures a square 1.3 times the base size, then fills a four-point
 * path joining the midpoints of the content rect's edges.
 */
package com.talnorio.androidclient.ui.table.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect

import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView

class DiamondTableView(context: Context, data: TableViewData) : TableView(context, data) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Base 100 gives a 130px square; the diamond covers half of its area.
        val baseSize = (getBaseSize().toFloat() * 1.3).toInt()
        measureContent(baseSize, baseSize)
    }

    override fun drawShape(canvas: Canvas, rect: Rect) {
        // The points assume left is 0, as measureContent sets it.
        val rectTop = rect.top.toFloat()
        val rectWidth = rect.width().toFloat()
        val rectHeight = rect.height().toFloat()

        val centerX = rect.exactCenterX()
        val centerY = rect.exactCenterY()

        // One Path is reused and reset on each draw, so drawShape builds no new Path per frame.
        val path = this.path.apply {
            reset()
            moveTo(centerX, rectTop)
            lineTo(rectWidth, centerY)
            lineTo(centerX, rectHeight + rectTop)
            lineTo(0f, centerY)
            close()
        }

        canvas.drawPath(path, backgroundPaint)
    }

    /**
     * Even-odd fill; the four-point outline never crosses itself.
     */
    private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
}
