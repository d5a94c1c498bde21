package com.talnorio.androidclient.ui.table

import unnamed.black
import unnamed.typefaceSansSarifLight
import unnamed.white
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData

import java.util.concurrent.TimeUnit

import kotlin.math.max

import unnamed.DateFormats
import unnamed.TableLayoutHelper

/**
 * Base component for a table on the tables screen.
 *
 * Contains code for drawing a timer in the center of the view, table and server names, calculating chosen zoom scale factor etc.
 */
abstract class TableView(context: Context, val tableViewData: TableViewData) : View(context) {

    var zoomScaleFactor = 1f // scale applied to the table's size in order to implement zoom of tables on screen

    private val contentRect = Rect()
    /**
     * Starts true only for obstacles. When set, onDraw stops after the shape, so host name, timer
     * circle and timer text are skipped.
     */
    var shouldNotDrawServerAndTimer = isObstacle()
    /**
     * Set only by measureContent, so calling applyZoom before the first measure throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var originalMeasuredRect: Rect // saved original bounds measured for applying zoom later
    private var measuredZoomScaleFactor = 1f // zoom already included in originalMeasuredRect

    private val innerTimerRadius = context.resources.getDimensionPixelSize(R.dimen.table_view_default_inner_timer_radius).toFloat()
    val backgroundPaint = Paint().apply {
        isAntiAlias = true
        color = resolveBackgroundColor(tableViewData.tableData)
    }

    private fun isObstacle(): Boolean { return tableViewData.tableData.isObstacle }

    /**
     * Example: default size 100, table scale 1.5 and zoom 2 give 300.
     */
    protected fun getBaseSize() = TableLayoutHelper.sizeOfDefaultTableView * tableViewData.tableData.scale.toDouble() * zoomScaleFactor

    private fun resolveBackgroundColor(tableData: TableData) =
            when {
                isObstacle() -> black
                else -> TableState.toEnum(tableData.state).getBackgroundColor(context)
            }

    private val rectPadding = 4 // a few pixels of padding to separate text rects from each other

    // text for displaying timer on table
    private val timerText = computeTimerText()

    // text for displaying table name above table
    private val tableNameText = if (isObstacle()) tableViewData.tableData.name
    else String.format(context.getString(R.string.table_view_table_name), tableViewData.tableData.name)
    private val tableNameRect = Rect()
    private val serverRect = Rect()
    private val timerTextRect = Rect()
    private val textPaint = Paint().apply {
        textSize = resources.getDimension(R.dimen.table_view_name)
        typeface = typefaceSansSarifLight
        isAntiAlias = true
        color = white
    }

    // paint for the timer circle
    private val timerPaint = Paint().apply {
        isAntiAlias = true
        color = resolveForegroundColor(tableViewData.tableData)
    }

    /**
     * Returns "X" for unavailable tables and "" when there is no creation date or it fails to
     * parse. Otherwise it returns elapsed hours and minutes.
     */
    private fun computeTimerText(): String {
        val tableState = tableViewData.tableData.toTableState()

        if (tableState === TableState.UNAVAILABLE)
            return "X"

        val orderCreated = tableViewData.openOrderBaseInfo.orderCreationDate

        if (orderCreated != null) {
            DateFormats.parseDateTimeQuietly(orderCreated)?.let {
                val totalMinutes = System.currentTimeMillis() - it.time

                val timeMinutes = TimeUnit.MILLISECONDS.toMinutes(totalMinutes)
                val hours = timeMinutes / 60L
                val minutes = timeMinutes % 60L

                // Example: 65 minutes gives "1:05", 605 minutes gives "+10h". Minutes are
                // zero-padded to two digits.
                return if (hours > 9) "+10h" else "$hours:${if (minutes < 10) "0$minutes" else minutes.toString()}"
            }
        }
        return ""
    }

    private fun resolveForegroundColor(tableData: TableData): Int = TableState.toEnum(tableData.state).getForegroundColor(context)

    /**
     * To be used by overriden classes for measuring their contents with the dimensions they're given.
     * Also calculates the position and dimensions for table name and server name text, and calls view.setMeasuredDimension().
     */
    protected fun measureContent(width: Int, height: Int) {
        // Must run first because the content top offset depends on the measured table name height.
        measureTextBounds()
        // The shape is pushed down by the name row so the name sits above it. Example: name height
        // 20 gives top 24.
        setContentRect(0, getTableNameRectHeightWithPadding(), width, height + getTableNameRectHeightWithPadding())
        // A copy is kept so applyZoom scales from the measured size each time instead of
        // compounding on an already zoomed rect.
        originalMeasuredRect = Rect(contentRect)
        measuredZoomScaleFactor = zoomScaleFactor

        when {
            // Obstacles reserve no host name row. Other tables take the widest of name, host name
            // and shape.
            isObstacle() -> setMeasuredDimension(width, height + getTableNameRectHeightWithPadding())

            else -> setMeasuredDimension(
                    max(max(tableNameRect.width(), serverRect.width()), width),
                    height + getServerRectHeightWithPadding() + getTableNameRectHeightWithPadding()
            )
        }
    }

    private fun measureTextBounds() {
        textPaint.getTextBounds(tableNameText, 0, tableNameText.length, tableNameRect)

        val hostName = tableViewData.openOrderBaseInfo.hostName ?: ""
        textPaint.getTextBounds(hostName, 0, hostName.length, serverRect)
    }

    /**
     * Zero when the name is empty, so no empty row is reserved above the shape.
     */
    private fun getTableNameRectHeightWithPadding() = if (hasTableName()) {
        tableNameRect.height() + rectPadding
    } else 0
    private fun getServerRectHeightWithPadding() = if (hasHostName()) {
        serverRect.height() + rectPadding
    } else 0

    private fun hasTableName() = tableViewData.tableData.name.isNotEmpty()
    /**
     * A null host name and an empty one are treated alike.
     */
    private fun hasHostName() = tableViewData.openOrderBaseInfo.hostName?.isNotEmpty() == true

    private fun setContentRect(left: Int, top: Int, right: Int, bottom: Int) {
        contentRect.left = left
        contentRect.top = top
        contentRect.right = right
        contentRect.bottom = bottom
    }

    /**
     * Draws the table view in the given canvas.
     *
     * @param canvas the canvas to be drawn on.
     */
    final override fun onDraw(canvas: Canvas?) {
        // View.getClipBounds returns null when no clip bounds are set, and drawing then always
        // proceeds.
        if (isClippedOut(canvas)) return

        // draw table and text and server names
        canvas?.let {
            drawTableName(it)
            drawShape(it, contentRect)

            // Obstacles end here, since this flag starts as isObstacle().
            if (shouldNotDrawServerAndTimer) {
                return
            }

            drawHostName(it)
            drawTimerCircle(it, contentRect)
            drawTimerText(it, contentRect)
        }
    }

    abstract fun drawShape(canvas: Canvas, rect: Rect)

    private fun isClippedOut(canvas: Canvas?): Boolean {
        val clipBounds = clipBounds

        // If the canvas doesn't intersect with this table view's bounds, ignore the onDraw call.

        if (clipBounds != null && (canvas == null || canvas.quickReject(RectF(clipBounds), Canvas.EdgeType.AA)))
            return true

        return false
    }

    private fun drawTableName(canvas: Canvas) {
        if (!hasTableName())
            return

        // The baseline is placed at the name's height, so the text fills the row reserved above
        // contentRect.
        canvas.drawText(tableNameText, tableNameRect.left.toFloat(),
                tableNameRect.height().toFloat(), textPaint)
    }

    private fun drawHostName(canvas: Canvas) {
        if (!hasHostName())
            return

        canvas.drawText(
                tableViewData.openOrderBaseInfo.hostName,
                tableNameRect.left.toFloat(),
                height.toFloat() - textPaint.descent(), // bottom position for server name
                textPaint
        )
    }

    private fun drawTimerCircle(canvas: Canvas, rect: Rect) {
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), innerTimerRadius, timerPaint)
    }

    private fun drawTimerText(canvas: Canvas, rect: Rect) {
        // Measured on every draw to center the text. drawText takes a baseline, so y is moved down
        // by half the text height. Both halves use integer division.
        textPaint.getTextBounds(timerText, 0, timerText.length, timerTextRect)
        val timerTextX = rect.exactCenterX() - timerTextRect.width() / 2
        val timerTextY = rect.exactCenterY() + timerTextRect.height() / 2
        canvas.drawText(timerText, timerTextX, timerTextY, textPaint)
    }

    override fun toString(): String {
        return javaClass.simpleName + ": [" + tableViewData.tableData + "]"
    }

    fun applyZoom() {
        // apply zoom factor to the bounds of content
        val zoomSinceMeasure = zoomScaleFactor / measuredZoomScaleFactor
        contentRect.right = (contentRect.left + originalMeasuredRect.width() * zoomSinceMeasure).toInt()
        contentRect.bottom = (contentRect.top + originalMeasuredRect.height() * zoomSinceMeasure).toInt()
    }

    /**
     * Includes the current, possibly zoomed, content size plus the text rows, matching the layout
     * used in measureContent.
     */
    fun getTotalWidth() = max(contentRect.width(), max(tableNameRect.width(), serverRect.width()))
    fun getTotalHeight() = contentRect.height() + getTableNameRectHeightWithPadding() + getServerRectHeightWithPadding()

}
