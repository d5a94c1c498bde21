/*
 * Editing variant of the table layout that turns a dragged table view into new table data: the
 * drop position is mapped from view to data coordinates and written as the centre of a clone() of
 * the view's table data.
 */
package com.talnorio.androidclient.ui.table

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.DragEvent

import com.talnorio.androidclient.model.table.TableData

import unnamed.ColoredTableViewFactory
import unnamed.TableLayoutHelper
import unnamed.TableViewFactory

/**
 * Table layout used for editing; turns drag events into table data.
 */
class EditTableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TableLayout(context, attrs, defStyleAttr) {
    private val factory: TableViewFactory = ColoredTableViewFactory()

    /**
     * The base layout builds every table view through getFactory(), so this override makes its
     * children come from the coloured factory.
     */
    override fun getFactory(): TableViewFactory = factory

    fun createDropData(tableView: TableView, event: DragEvent): TableData {
        val dropPoint = toDropPoint(event, tableView)
        val data = cloneTableData(tableView)
        data.centerX = dropPoint.x.toDouble()
        data.centerY = dropPoint.y.toDouble()
        return data
    }

    private fun cloneTableData(view: TableView): TableData {
        return view.tableViewData.tableData.clone()
    }

    private fun toDropPoint(event: DragEvent, view: TableView): Point {
        val point = Point(event.x.toInt(), event.y.toInt())
        return TableLayoutHelper.instance.toDataPoint(point, dragGestureDetector.offset, scaleGestureDetector.zoomScaleFactor)
    }
}
