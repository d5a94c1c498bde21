/*
 * Draws a tall rectangular table, filling the whole content rect with the background paint.
 */
package com.talnorio.androidclient.ui.table.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect

import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView

class VerticalRectTableView(context: Context, data: TableViewData) : TableView(context, data) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val baseSize = getBaseSize().toInt()
        // Height is 2.5 times the base size and width is the base size; base 40 gives a 40x100
        // content rect, truncated to whole pixels.
        measureContent(baseSize, (baseSize * 2.5).toInt())
    }

    override fun drawShape(canvas: Canvas, rect: Rect) {
        canvas.drawRect(
                rect.left.toFloat(), rect.top.toFloat(),
                rect.right.toFloat(), rect.bottom.toFloat(), backgroundPaint
        )
    }
}
