/*
 * Keeps one room's table-status counters for two pager pages as two LiveData lists.
 * updateRoomStatuses recounts table data and posts the result to the LiveData chosen by page
 * index. Both lists start at zero for every shown state. The room name comes from the args Bundle.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.model.employee.EmployeePermissions
import com.talnorio.androidclient.model.table.RoomStatusViewData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.talnorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.EnumSet
import java.util.TreeMap

class MasterTableFragmentViewModel(
        private val args: Bundle,
        app: Application
) : AndroidViewModel(app) {

    /**
     * The cast fails if the Bundle lacks "ARGS_ROOM", so the fragment must be created with that
     * argument.
     */
    val roomName = args.getString("ARGS_ROOM") as String

    private val _title = roomName

    val title get() = _title

    private val _mineRoomStatuses = MutableLiveData<List<RoomStatusViewData>>().apply {
        value = buildRoomStatuses(mutableListOf())
    }

    val mineRoomStatuses get() = _mineRoomStatuses

    private val _allRoomStatuses = MutableLiveData<List<RoomStatusViewData>>().apply {
        value = buildRoomStatuses(mutableListOf())
    }

    val allRoomStatuses get() = _allRoomStatuses

    val isStoreAdmin: Boolean
        get() =  talnorio
            .getInstance()
            .getAppComponent()
            .getCurrentEmployee()
            ?.getPermission(EmployeePermissions.Permission.StoreAdminAccess) ?: false

    fun updateRoomStatuses(
            pageIndex: Int,
            data: List<TableViewData>
    ) {
        val statuses = buildRoomStatuses(data)
        // Counting runs on the calling thread and only the assignment is posted to
        // Dispatchers.Main. Index 1 feeds allRoomStatuses and any other index feeds
        // mineRoomStatuses.
        viewModelScope.launch(Dispatchers.Main) {
            when (pageIndex) {
                1 -> allRoomStatuses.value = statuses
                else -> mineRoomStatuses.value = statuses
            }
        }
    }

    /**
     * Starts with one zero counter per TableState, then adds one for each non-obstacle table under
     * its state; e.g. three tables in one state plus one obstacle give that state 3 and the rest
     * 0.
     */
    private fun buildRoomStatuses(tableViewData: List<TableViewData>): List<RoomStatusViewData> {
        val tableCounters = TreeMap<TableState, RoomStatusViewData>()
        val iterator = EnumSet.allOf(TableState::class.java).iterator()
        while (iterator.hasNext()) {
            val tableState = iterator.next()

            // In portrait UNAVAILABLE gets no entry, so its tables are skipped by the lookup
            // below.
            if (DeviceInfo.isPortrait(getApplication()) && tableState == TableState.UNAVAILABLE) {
                continue
            }

            val statusViewData = RoomStatusViewData(
                    0,
                    TableState.valueOf(tableState.name)
            )
            tableCounters[tableState] = statusViewData
        }

        for (tableData in tableViewData) {
            if (tableData.tableData.isObstacle) continue
            // valueOf throws IllegalArgumentException when the string matches no constant.
            val state = TableState.valueOf(tableData.tableData.state)
            tableCounters[state]?.let {
                it.counter++
            }
        }
        return tableCounters.toSortedMap(TableState.COMPARATOR).values.toList()
    }

}
