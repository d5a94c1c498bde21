/*
 * Draws a round table by measuring a square of the base size and filling a circle inside the
 * content rect.
 */
package com.talnorio.androidclient.ui.table.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect

import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView

class CircleTableView(context: Context, data: TableViewData) : TableView(context, data) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val baseSize = getBaseSize().toInt()
        measureContent(baseSize, baseSize)
    }

    override fun drawShape(canvas: Canvas, rect: Rect) {
        // Left is 0, so centre X is half the width: base 100 gives radius 48.
        canvas.drawCircle(
                rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterX() - 2f, backgroundPaint
        )
    }
}
