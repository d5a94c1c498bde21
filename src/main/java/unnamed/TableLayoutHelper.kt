/*
 * Converts between table positions stored in the data model and pixel positions on screen.
 * computeBounds unions every table's rectangle into one box, and computeOffset uses that box to
 * centre the layout in a view. toUiPoint and toDataPoint then map points each way with that offset
 * and a scale.
 */
package unnamed

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableShape
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.talnorio
import kotlin.math.max
import kotlin.math.min

/**
 * Helps the relationship between UI and data models
 */
object TableLayoutHelper {
    val instance get() = this

    /**
     * Read from resources on first use, not when the object is created.
     */
    val sizeOfDefaultTableView: Int by lazy {
        talnorio.getInstance().resources.getDimensionPixelSize(R.dimen.table_view_default_size)
    }

    private val defaultOffsetPx: Int = ViewUtil.dpToPxInt(30f)

    /**
     * Measures how large the layout is
     * */
    fun computeBounds(allTables: List<TableViewData>): Rect {
        // Starts inverted so the first union takes that table's edges; with an empty list the
        // result keeps left at Int.MAX_VALUE and right at Int.MIN_VALUE.
        val combinedRect = Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)

        allTables.forEach { data ->
            val tableRect = computeTableRect(data.tableData)
            unionInto(combinedRect, tableRect)
        }

        return combinedRect
    }

    private fun unionInto(combinedRect: Rect, tableRect: Rect) {
        combinedRect.left = min(combinedRect.left, tableRect.left)
        combinedRect.top = min(combinedRect.top, tableRect.top)
        combinedRect.right = max(combinedRect.right, tableRect.right)
        combinedRect.bottom = max(combinedRect.bottom, tableRect.bottom)
    }

    /**
     * Offset is set from the View Center
     * */
    fun computeOffset(view: View, allTablesRect : Rect): PointF {
        val viewRect = Rect(view.left, view.top, view.right, view.bottom)

        //Calculate centers
        val allCenterX = (allTablesRect.right - allTablesRect.left) / 2 + allTablesRect.left
        val allCenterY = (allTablesRect.bottom - allTablesRect.top) / 2 + allTablesRect.top

        // Measured from the view's own size, not its position, so the centre is in the view's
        // local coordinates.
        val viewCenterX = (viewRect.right - viewRect.left) / 2
        val viewCenterY = (viewRect.bottom - viewRect.top) / 2

        // Example: tables spanning 0..400 in x and a view 1000 wide give 500 - 200 = 300, shifting
        // the layout's centre onto the view's centre.
        return PointF((viewCenterX - allCenterX).toFloat(), (viewCenterY - allCenterY).toFloat())
    }

    /**
     * Scale first, then offset: data x 100 at scale 2 with offset 300 gives 500.
     */
    fun toUiPoint(dataPoint: PointF, offset: PointF, scale: Float): Point {
        var x = dataPoint.x * scale + offset.x
        var y = dataPoint.y * scale + offset.y

        return Point(x.toInt(), y.toInt())
    }

    /**
     * Inverse of toUiPoint: (500 - 300) / 2 gives 100; the result is truncated toward zero, so
     * fractional positions are lost.
     */
    fun toDataPoint(uiPoint: Point, offset: PointF, scale: Float): Point {
        var x = (uiPoint.x - offset.x) / scale
        var y = (uiPoint.y - offset.y) / scale

        return Point(x.toInt(), y.toInt())
    }

    private fun computeTableRect(data: TableData): Rect {
        val rect = Rect()
        val size = computeTableSize(data)
        val centerX = data.centerX
        val centerY = data.centerY

        // The table's data position is its centre, so each edge lies half a side away from it.
        rect.left = (centerX - size.width / 2).toInt()
        rect.top = (centerY - size.height / 2).toInt()
        rect.right = (centerX + size.width / 2).toInt()
        rect.bottom = (centerY + size.height / 2).toInt()

        return rect
    }

    private fun computeTableSize(data: TableData): TableSize {
        return computeShapeSize(data, sizeOfDefaultTableView)
    }

    private fun computeShapeSize(data: TableData, baseSize: Int): TableSize {
        // Example: a base size of 80 px gives 200 px for the long side of a rectangle and 104 px
        // for a diamond.
        val longSide = (2.5 * baseSize).toInt()
        val shape = TableShape.toShape(data.shape)

        return when (shape) {
            TableShape.Circle, TableShape.Square -> TableSize(baseSize, baseSize)
            TableShape.HorizontalRect -> TableSize(longSide, baseSize)
            TableShape.VerticalRect -> TableSize(baseSize, longSide)
            TableShape.Diamond -> {
                val side = (baseSize * 1.3).toInt()
                TableSize(side, side)
            }
        }
    }

    /**
     * Always places the view's size at a fixed 100 px inset from the origin, regardless of where
     * the view actually sits.
     */
    fun createViewBounds(view: View): Rect {
        return Rect(
                100,
                100,
                100 + view.width,
                100 + view.height
        )
    }
}
