/*
 * Implementations decide how a table view is made and styled through createView, while the shared
 * createViewForShape picks the concrete view class from the table's stored shape and hands both
 * context and data to its constructor.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.table.TableShape
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableView
import com.talnorio.androidclient.ui.table.views.CircleTableView
import com.talnorio.androidclient.ui.table.views.DiamondTableView
import com.talnorio.androidclient.ui.table.views.HorizontalRectTableView
import com.talnorio.androidclient.ui.table.views.SquareTableView
import com.talnorio.androidclient.ui.table.views.VerticalRectTableView

interface TableViewFactory {
    fun createView(context: Context, tableViewData: TableViewData): TableView

    fun createViewForShape(
        context: Context,
        tableViewData: TableViewData
    ): TableView =
        when (val shape = TableShape.toShape(tableViewData.tableData.shape)) {
            TableShape.Circle -> CircleTableView(context, tableViewData)
            TableShape.Square -> SquareTableView(context, tableViewData)
            TableShape.Diamond -> DiamondTableView(context, tableViewData)
            TableShape.HorizontalRect -> HorizontalRectTableView(context, tableViewData)
            TableShape.VerticalRect -> VerticalRectTableView(context, tableViewData)
            else -> throw NotImplementedError(shape.toString())
        }
}
