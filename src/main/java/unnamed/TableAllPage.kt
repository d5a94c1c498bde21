/*
 * Page view model that keeps every visible table of the room, adding no further filter.
 */
package unnamed

import android.os.Bundle
import com.talnorio.androidclient.model.table.TableViewData

class TableAllPage(args: Bundle) : BaseTableListPagerViewModel(args) {

    override fun isTableIncluded(tableViewData: TableViewData): Boolean {
        return true
    }
}
