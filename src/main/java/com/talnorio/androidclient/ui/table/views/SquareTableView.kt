/*
 * Draws a square table that fills its whole content rect with the background paint.
 */
package com.talnorio.androidclient.ui.table.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect

import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView

class SquareTableView(context: Context, data: TableViewData) : TableView(context, data) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both sides equal the base size; measureContent adds the name row above, and for
        // non-obstacles the host row below.
        val baseSize = getBaseSize().toInt()
        measureContent(baseSize, baseSize)
    }

    override fun drawShape(canvas: Canvas, rect: Rect) {
        canvas.drawRect(
                rect.left.toFloat(), rect.top.toFloat(),
                rect.right.toFloat(), rect.bottom.toFloat(), backgroundPaint
        )
    }
}
