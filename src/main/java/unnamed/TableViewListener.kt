/*
 * Declares a callback that reports a selected table's view data.
 */
package unnamed

import com.talnorio.androidclient.model.table.TableViewData

interface TableViewListener {
    fun onTableSelected(data: TableViewData)
}
