/*
 * Keeps the room's visible tables whose state is not AVAILABLE; the base class already drops
 * UNAVAILABLE ones.
 */
package unnamed

import android.os.Bundle
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData

class TableOccupiedPage(args: Bundle) : BaseTableListPagerViewModel(args) {

    override fun isTableIncluded(tableViewData: TableViewData): Boolean {
        return tableViewData.tableData.toTableState() != TableState.AVAILABLE
    }
}
