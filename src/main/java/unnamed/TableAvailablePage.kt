/*
 * Page view model that narrows the room's visible tables to those whose table data reports
 * isAvailable.
 */
package unnamed

import android.os.Bundle
import com.talnorio.androidclient.model.table.TableViewData

class TableAvailablePage(args: Bundle) : BaseTableListPagerViewModel(args) {

    override fun isTableIncluded(tableViewData: TableViewData): Boolean {
        return tableViewData.tableData.isAvailable
    }
}
