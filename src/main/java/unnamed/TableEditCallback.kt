/*
 * Receives added, updated and deleted tables from the edit dialog.
 */
package unnamed

import com.talnorio.androidclient.model.table.TableData

interface TableEditCallback{
    fun onTableUpdated(table: TableData)
    fun onTableAdded(table: TableData)
    fun onTableDeleted(table: TableData)
}
