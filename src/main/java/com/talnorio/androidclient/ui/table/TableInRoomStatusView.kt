/*
 * Draws one room-status tile: a filled circle coloured by the table state, a counter centred
 * inside it, and the state's title along the bottom edge. roomStatusData must be assigned before
 * the first layout, because onLayout reads it to pick colours, resolve the title string and
 * measure both texts. onDraw then only uses those cached bounds and widths.
 */
package com.talnorio.androidclient.ui.table

import unnamed.talnorioGrayText
import unnamed.talnorioLightText
import unnamed.typefaceSansSarifLight
import unnamed.white
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomStatusViewData

import unnamed.ViewUtil

public class TableInRoomStatusView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attr, defStyleAttr) {
    private val counterBounds = Rect()
    private var titleBounds = Rect()
    lateinit var roomStatusData: RoomStatusViewData
    var title: String = ""
    private var counterTextColor = white
    private var titleTextColor = talnorioLightText
    private var counterWidth = 0f

    init {
        minimumWidth = ViewUtil.dpToPx(100f).toInt()
        minimumHeight = ViewUtil.dpToPx(125f).toInt()
    }

    /**
     * Declared before the paints, because property initializers run in order and the paints call
     * it while they are being built.
     */
    private val paintInitializer = PaintSetupFunction

    private val titlePaint: Paint = Paint().apply {
        paintInitializer(this)
        textSize = resources.getDimension(R.dimen.room_status_view_status_text)
        color = talnorioGrayText
    }

    private val counterPaint: Paint = Paint().apply {
        paintInitializer(this)
        textSize = resources.getDimension(R.dimen.room_status_view_counter_text)
        color = white
    }

    private val circlePaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val state = roomStatusData.tableState
        circlePaint.color = state.getBackgroundColor(context)
        counterPaint.color = counterTextColor
        titlePaint.color = titleTextColor


        counterPaint.getTextBounds(counterText, 0, counterText.length, counterBounds)

        // The title is replaced on every layout by the state's title resource, so a value assigned
        // from outside lasts only until the next layout.
        title = context.getString(roomStatusData.tableState.titleRes)
        titlePaint.getTextBounds(title, 0, title.length, titleBounds)

        counterWidth = counterPaint.measureText(counterText)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            // The circle sits in the top square of the tile: for width 300 the centre is (150,
            // 150) and the radius is 100.
            val midX = (width / 2).toFloat()
            val midY = midX
            drawCircle(midX, midY, midX / 1.5f, circlePaint)
            // Putting the baseline at the centre plus half the glyph height roughly centres the
            // digits vertically.
            drawText(counterText, 0, counterText.length, midX - counterWidth / 2f, midY + (counterBounds.height() / 2),
                    counterPaint)
            // The baseline sits |titleBounds.top|, the text's height above its baseline, up from
            // the bottom edge.
            drawText(title, 0, title.length, midX - (titlePaint.measureText(title)) / 2f, height - Math.abs(titleBounds.top).toFloat(),
                    titlePaint)
        }

    }

    private val counterText: String
        get() = "${roomStatusData.counter}"

    private object PaintSetupFunction : (Paint) -> Unit {
        override fun invoke(paint: Paint) {
            paint.apply {
                isAntiAlias = true
                typeface = typefaceSansSarifLight
            }
        }

    }
}
