/*
 * Turns the shared table cache into per-room, per-user lists for one pager page. startObserving
 * attaches tablesObserver to TableManager.cachedTablesData, and each emission is narrowed to
 * roomName and passed to updateUI. updateUI first hands the user-filtered list to the
 * onTablesChanged listener. It then either posts the tables directly in landscape or, in portrait,
 * posts a flat adapter list of status headers each followed by its tables. observeForever ignores
 * lifecycle, so stopObserving must be called to detach the observer.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.model.table.RoomTableStatusHeaderOne
import com.talnorio.androidclient.model.table.RoomTableStatusHeaderTwo
import com.talnorio.androidclient.model.table.TableAdapterViewData
import com.talnorio.androidclient.model.table.TableManager
import com.talnorio.androidclient.model.table.TableScaleFactor
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.talnorio
import java.util.EnumSet
import kotlinx.coroutines.launch

class TablesViewModel(args: Bundle, app: Application)
    : BundleViewModel(args, app) {

    private val adapterData: MutableLiveData<List<TableAdapterViewData>> = MutableLiveData()
    private val tablesLiveData: MutableLiveData<List<TableViewData>> = MutableLiveData()

    val roomName by lazy { args.getString("ARGS_ROOM") ?: "" }
    /**
     * Defaults to -1 when ARGS_POS is absent.
     */
    val position by lazy { args.getInt("ARGS_POS", -1) }

    val adapterTables: MutableLiveData<List<TableAdapterViewData>>
        get() = adapterData

    val tables: MutableLiveData<List<TableViewData>>
        get() = tablesLiveData

    /**
     * Null until tables has a value; otherwise keeps the current user's tables, or all of them on
     * page 1, then rescales each.
     */
    fun getFilteredTables(): List<TableViewData>? =
        tables.value
            ?.filterByUser()
            ?.applyScale()

    private fun updateUI(filteredTables: List<TableViewData>?) {
        Logger.debug("updateUI: ${filteredTables!!.size}")

        // The listener sees the user-filtered list with obstacles included, before the
        // orientation-specific output is chosen.
        notifyTablesChanged(filteredTables)

        if (DeviceInfo.isPortrait(getApplication())) {
            groupTablesByState(filteredTables)
        } else {
            tablesLiveData.postValue(filteredTables)
        }
    }

    private var onTablesChanged: (List<TableViewData>) -> Unit = {}

    private fun notifyTablesChanged(allTables: List<TableViewData>) {
        val roomTables = allTables.filterByUser()
        onTablesChanged(roomTables)
    }

    private fun groupTablesByState(allTables: List<TableViewData>) {
        // Obstacles are dropped only on this portrait path; the landscape path posts them along
        // with the rest.
        val roomTables = allTables
            .filter { !it.tableData.isObstacle }
            .filter { it.matchesUser(args!!) }
        // Sorting the enum set orders states by their declaration order, which fixes the order of
        // the header groups.
        val stateSorted = EnumSet.allOf(TableState::class.java).sorted()
        val groupedTables = createStateMap(stateSorted)

        // Group tables by state
        roomTables.forEach {
            // A state that has no key in the map is skipped by the safe call.
            groupedTables[TableState.toEnum(it.tableData.state)]?.add(it)
        }

        // Flatten grouped tables and create headers
        val loadToList = mutableListOf<TableAdapterViewData>()
        val headers = buildStatusHeaders(getApplication(), stateSorted)

        for (state in stateSorted) {
            //assume it is not null, populated from the beginning.
            val dataList = groupedTables[state]
            // States with no tables get no headers: for example, 3 free and 1 occupied tables give
            // 2 + 3 + 2 + 1 = 8 items.
            if (dataList == null || dataList.isEmpty())
                continue
            loadToList.add(headers.getValue(state).first)
            loadToList.add(headers.getValue(state).second)
            loadToList.addAll(dataList)
        }
        if (loadToList.isEmpty()) {
            Logger.debug("TablesFragmentViewModel: dataObserver empty output")
        } else {
            Logger.debug("TablesFragmentViewModel: dataObserver loading: ${loadToList.size}")
        }
        // An empty list is still posted, which replaces any earlier grouping.
        adapterData.postValue(loadToList)
    }

    private fun createStateMap(stateSorted: List<TableState>) =
        HashMap<TableState, ArrayList<TableViewData>>()
            .apply {
                stateSorted.forEach { state -> put(state, ArrayList()) }
            }

    private val tablesObserver = Observer<List<TableViewData>> { models ->
        viewModelScope.launch {
            // Each cache emission runs in viewModelScope, so pending work is cancelled when the
            // view model is cleared.
            updateUI(TableManager.filterTablesPerRoom(roomName, models))
        }
    }

    fun startObserving() {
        TableManager.cachedTablesData.observeForever(tablesObserver)
    }

    fun stopObserving() {
        TableManager.cachedTablesData.removeObserver(tablesObserver)
    }

    /**
     * Page 1 matches every table; otherwise userId must equal the current employee's id, and with
     * no current employee it is compared against false instead.
     */
    private fun TableViewData.matchesUser(bundle: Bundle) =
        bundle.get("ARGS_POS") == 1 ||
                openOrderBaseInfo.userId == (talnorio.getInstance()
                    .appComponent
                    .currentEmployee?.id
                    ?: false)

    private fun List<TableViewData>.filterByUser(): List<TableViewData> {
        return this.filter { it.matchesUser(args!!) }
    }

    /**
     * Calls TableScaleFactor.modifyScale on each table's tableData and returns the same list
     * rather than a copy.
     */
    private fun List<TableViewData>.applyScale(): List<TableViewData> {
        this.forEach {
            TableScaleFactor.modifyScale(it.tableData)
        }
        return this
    }

    fun setOnTablesChanged(listener: (List<TableViewData>) -> Unit) {
        onTablesChanged = listener
    }

    companion object {

        /**
         * Maps each state to a pair of header rows; groupTablesByState adds the first, then the
         * second, before that state's tables.
         */
        fun buildStatusHeaders(context: Context, stateSorted: List<TableState>):
                Map<TableState, Pair<RoomTableStatusHeaderOne, RoomTableStatusHeaderTwo>> =
            stateSorted.associateWith {
                RoomTableStatusHeaderOne(it) to
                        RoomTableStatusHeaderTwo(context, it)
            }
    }
}
