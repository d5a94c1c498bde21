/*
 * Returns the view from createViewForShape unchanged, with no extra styling on top.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.table.TableViewData

class PlainTableViewFactory : TableViewFactory {
    override fun createView(context: Context, tableViewData: TableViewData) =
        createViewForShape(context, tableViewData)
}
