/*
 * Callback through which a table list reports its updated tables along with its adapter position.
 */
package unnamed

import com.talnorio.androidclient.model.table.TableViewData

interface TableListListener {
    fun onTablesUpdated(adapterPosition : Int, tables : List<TableViewData>)
}
