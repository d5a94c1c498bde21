/*
 * Builds the shape-specific table view, then turns off server and timer drawing and paints the
 * background black for obstacles and talnorioGrayText otherwise.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.table.TableViewData

class ColoredTableViewFactory : TableViewFactory {
    override fun createView(context: Context, tableViewData: TableViewData) =
        createViewForShape(context, tableViewData).apply {
            shouldNotDrawServerAndTimer = true
            backgroundPaint.color =
                if (this.tableViewData.tableData.isObstacle)
                    black
                else
                    talnorioGrayText
        }
}
