/*
 * Lays out one TableView per TableViewData, placing each one at its table's data centre converted
 * to screen coordinates through the drag detector's pan offset and the scale detector's zoom
 * factor. Assigning tables rebuilds all children, and onLayout then pairs child i with tables[i].
 * Touch events feed the two detectors. The first measure after the layout has a size centres the
 * viewport on the bounds last given to updateBounds, so updateBounds must run before that to take
 * effect.
 */
package com.talnorio.androidclient.ui.table

import unnamed.shortAnim
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableViewData

import unnamed.PlainTableViewFactory
import unnamed.RectUtils
import unnamed.TableGestureDetector
import unnamed.TableLayoutHelper
import unnamed.TableSize
import unnamed.TableViewFactory
import unnamed.TableViewListener
import unnamed.ZoomGestureDetector

/**
 * Shows tables in their actual positions and sizes.
 * Supports panning and scaling.
 */
open class TableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    var tables: List<TableViewData>? = null
        set(value) {
            // Equal lists are ignored and null is stored as an empty list, so once a list has been
            // set, each assignment of null rebuilds again because the stored empty list never
            // equals null.
            if (field == value) return

            field = value ?: ArrayList()
            rebuildViews()
        }
    private val factory: TableViewFactory = PlainTableViewFactory()
    private var centerPending = true

    lateinit var onClickListener: TableViewListener
    protected val dragGestureDetector by lazy { TableGestureDetector(this) }
    protected val scaleGestureDetector by lazy { ZoomGestureDetector(this) }
    private var allTablesBounds = Rect()
    private val layoutBounds = Rect()
    private var initialLoad = true

    protected open fun getFactory(): TableViewFactory = factory

    private fun rebuildViews() {
        removeAllViews()
        tables?.let {
            addTableViews(initialLoad)
        }

        // Only the first rebuild animates its views in.
        initialLoad = false
    }

    fun updateBounds(newAllTables: List<TableViewData>) {
        if (newAllTables.isEmpty()) {
            // With no tables, createViewBounds builds the bounds from this layout, so centring
            // uses the view's own area.
            allTablesBounds = TableLayoutHelper.instance.createViewBounds(this)
            return
        }
        allTablesBounds = TableLayoutHelper.instance.computeBounds(newAllTables)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scale detector only sees events that the drag detector did not consume; if neither
        // consumes an event, ViewGroup handling applies.
        if (!dragGestureDetector.onTouchEvent(event) && !scaleGestureDetector.onTouchEvent(event)) {
            return super.onTouchEvent(event)
        }

        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        centerViewport()
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        layoutBounds.set(left, top, right, bottom)
    }

    private fun centerViewport() {
        // width and height stay zero until the first layout pass, so centring waits for a later
        // measure; after that, centerPending limits it to once.
        if ((width == 0 && height == 0) || !centerPending) {
            return
        }

        centerPending = false

        val centerOffset = TableLayoutHelper.instance.computeOffset(this, allTablesBounds)

        dragGestureDetector.offset.set(centerOffset)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        tables?.let { tables ->
            (0 until childCount).forEach { index ->
                val child: View = this.getChildAt(index)
                if (index > tables.size) return
                // addTableViews added the children in list order, so child i shows tables[i].
                val tableViewData = tables[index]
                layoutTable(tableViewData, child)
            }
        }
    }

    private fun layoutTable(it: TableViewData, child: View) {
        val rect = computeTableRect(it.tableData, child as TableView)
        child.layout(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun computeTableRect(tableData: TableData, child: TableView): Rect {
        val dataPoint = PointF(tableData.centerX.toFloat(), tableData.centerY.toFloat())
        val point = TableLayoutHelper.instance.toUiPoint(dataPoint, dragGestureDetector.offset,
                scaleGestureDetector.zoomScaleFactor)
        child.applyZoom()
        val size = TableSize(child.getTotalWidth(), child.getTotalHeight())
        return RectUtils.centeredRect(point, size)

    }

    private fun addTableViews(isInAnimationMode: Boolean) {
        tables?.forEach { tableViewData ->
            addTableView(tableViewData, isInAnimationMode)
        }
    }

    private fun addTableView(tableViewData: TableViewData, isInAnimationMode: Boolean) {
        val tableView = createTableView(tableViewData)
        addView(tableView)
        animateIfNeeded(isInAnimationMode, tableView)
    }

    private fun createTableView(data: TableViewData): TableView {
        return getFactory().createView(context, data).apply {
            setOnClickListener {
                // Inside apply, tableViewData is the view's own property, not the data argument;
                // onClickListener must be assigned before the first click or the lateinit access
                // throws.
                onClickListener.onTableSelected(tableViewData)
            }
        }
    }

    private fun animateIfNeeded(isInAnimationMode: Boolean, view: TableView) {
        if (isInAnimationMode) animateAppear(view)
    }

    private fun animateAppear(view: TableView) {
        view.apply {
            // Views start at 80% scale and opacity and grow to full size over shortAnim
            // milliseconds.
            scaleX = 0.8f
            scaleY = 0.8f
            alpha = 0.8f
            animate()
                    .setDuration(shortAnim.toLong())
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .start()
        }
    }
}
