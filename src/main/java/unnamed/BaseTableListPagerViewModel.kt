/*
 * Keeps a per-room, filtered list of tables for one pager page. From construction it observes
 * TableManager's shared cached table data. On each emission, an IO coroutine narrows the list to
 * the room, then to visible tables, then to the subclass's isTableIncluded test, and posts the
 * result to tablesLiveData. onCleared detaches the observer again.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.model.table.TableManager
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.talnorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseTableListPagerViewModel(args: Bundle) :
    BundleViewModel(args, talnorio.getInstance()) {

    /**
     * Fails at construction if the bundle has no ARGS_ROOM string, because null cannot be cast to
     * a non-null String.
     */
    val roomName: String = args.getString("ARGS_ROOM") as String
    val tablesLiveData = MutableLiveData<List<TableViewData>>()

    private val tablesObserver = Observer<List<TableViewData>> { tables ->
        viewModelScope.launch(Dispatchers.IO) {
            val tables = TableManager.filterTablesPerRoom(roomName, tables)
                .filter { isVisibleTable(it) }
                .filter { isTableIncluded(it) }
            // postValue is used because this runs on an IO thread rather than the main thread.
            tablesLiveData.postValue(tables)
        }
    }

    init {
        TableManager.cachedTablesData.observeForever(tablesObserver)
    }

    private fun isVisibleTable(data: TableViewData): Boolean {
        // Obstacles and UNAVAILABLE tables never reach any page, whatever the subclass includes.
        return !data.tableData.isObstacle && data.tableData.toTableState() != TableState.UNAVAILABLE
    }

    public override fun onCleared() {
        TableManager.cachedTablesData.removeObserver(tablesObserver)
        super.onCleared()
    }

    abstract fun isTableIncluded(tableViewData: TableViewData): Boolean
}
