/*
 * Holds one table under edit, read lazily from ARGS_DATA or created blank, and reports it through
 * TableEditCallback.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.model.table.EditableData
import com.talnorio.androidclient.model.table.TableData

class TableEditViewModel(args: Bundle, app: Application) : BundleViewModel(args, app) {

    val data: EditableData<TableData> by lazy {
        val tableData = args.getSerializable("ARGS_DATA") as? TableData ?: TableData()
        // A table without id is new and has no previous state
        if (hasId(tableData)) EditableData(tableData)
        else EditableData(tableData, oldObj = null)
    }

    /**
     * A null old object means the table had no id, so it is reported as added; otherwise it is
     * reported as updated.
     */
    fun applyChanges(updaterEdit: TableEditCallback) {
        if (data.oldObj == null) {
            updaterEdit.onTableAdded(data.newObj!!)
        } else {
            updaterEdit.onTableUpdated(data.newObj!!)
        }
    }

    /**
     * A new table always counts as changed, even when unedited.
     */
    fun hasChanged(): Boolean {
        return data.hasChanged() || data.oldObj == null
    }

    private fun hasId(data: TableData): Boolean {
        return data.id != null
    }
}
