/*
 * Fills a ViewGroup with a palette of table shapes for the table editor: a titled group of regular
 * tables followed by a titled group of obstacles, each with one sample view per shape. createItems
 * builds sample TableData for each shape, turns it into views through ColoredTableViewFactory and
 * returns the views in display order. populate then gives only the TableView items equal margins
 * on every side and appends all items in that order.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableShape
import com.talnorio.androidclient.model.table.TableShape.Circle
import com.talnorio.androidclient.model.table.TableShape.Diamond
import com.talnorio.androidclient.model.table.TableShape.HorizontalRect
import com.talnorio.androidclient.model.table.TableShape.Square
import com.talnorio.androidclient.model.table.TableShape.VerticalRect
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView

object TableShapePalette {

    fun populate(viewGroup: ViewGroup) {
        val context = viewGroup.context
        val margin = context.resources.getDimension(R.dimen.medium_margin).toInt()

        val palette = createItems(context)
        // Titles are AppCompatTextView instances, so filterIsInstance skips them and they keep
        // their default layout params.
        palette.filterIsInstance<TableView>().forEach { setMargins(it, margin) }
        palette.forEach { viewGroup.addView(it) }
    }

    private fun createItems(context: Context): ArrayList<View> {
        // Capacity counts one title plus one view per TableShape value, doubled for the two
        // groups. It is only an initial size hint and does not limit the list.
        val itemCount = (TableShape.values().size + 1) * 2
        val items = ArrayList<View>(itemCount)

        val factory = ColoredTableViewFactory()

        val square = TableViewData(createTableData(Square.value))
        val circle = TableViewData(createTableData(Circle.value))
        val horizontalRect = TableViewData(createTableData(HorizontalRect.value))
        val rhombus = TableViewData(createTableData(Diamond.value))
        val verticalRect = TableViewData(createTableData(VerticalRect.value))

        // Obstacle samples pass type 0 instead of the default 1.
        val obstacleSquare = TableViewData(createTableData(Square.value, 0))
        val obstacleCircle = TableViewData(createTableData(Circle.value, 0))
        val obstacleHorizontalRect = TableViewData(createTableData(HorizontalRect.value, 0))
        val obstacleRhombus = TableViewData(createTableData(Diamond.value, 0))
        val obstacleVerticalRect = TableViewData(createTableData(VerticalRect.value, 0))


        items += createTitle(context, R.string.Tables)
        items += factory.createView(context, square)
        items += factory.createView(context, circle)
        items += factory.createView(context, horizontalRect)
        items += factory.createView(context, rhombus)
        items += factory.createView(context, verticalRect)
        items += createTitle(context, R.string.tables_obstacle)
        items += factory.createView(context, obstacleSquare)
        items += factory.createView(context, obstacleCircle)
        items += factory.createView(context, obstacleHorizontalRect)
        items += factory.createView(context, obstacleRhombus)
        items += factory.createView(context, obstacleVerticalRect)

        return items
    }

    /**
     * Each sample sets only shape and type; every other field keeps what TableData() gives.
     */
    private fun createTableData(shape: Int, type: Int = 1): TableData {
        val tableData = TableData()
        tableData.shape = shape
        tableData.type = type
        return tableData
    }

    private fun createTitle(context: Context, @StringRes id: Int): AppCompatTextView {
        val view = AppCompatTextView(context)
        // Styled through TextViewCompat so the text appearance applies on older API levels too.
        TextViewCompat.setTextAppearance(view, R.style.TablesEditTableViewTitle)
        view.setText(id)
        return view
    }

    private fun setMargins(it: TableView, margin: Int) {
        // The same margin goes on all four sides, and these params replace whatever params the
        // view already had.
        val layoutParams = LinearLayout.LayoutParams(0, 0)
                .apply {
                    rightMargin = margin
                    leftMargin = margin
                    topMargin = margin
                    bottomMargin = margin
                }
        it.layoutParams = layoutParams
    }
}
