/*
 * Loads the stored rooms, with obstacle items filtered out, into a LiveData, and keeps their table
 * states current through a two-step refresh. Step 0 downloads the rooms config, or feeds an empty
 * response when downloading is not allowed. Any result other than a 404 error moves on to step 1.
 * Step 1 asks TableManager for the tables with open orders, and OrdersObserver copies their states
 * onto a fresh read of the rooms. It then posts the rooms and clears the loading flag. The
 * volatile refreshing flag keeps a second step 1 from starting while one is running.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.employee.EmployeePermissions
import com.talnorio.androidclient.model.table.RoomResponse
import com.talnorio.androidclient.model.table.RoomServerData
import com.talnorio.androidclient.model.table.RoomViewData
import com.talnorio.androidclient.model.table.TableManager
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.model.table.is404
import com.talnorio.androidclient.talnorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.reactivex.FlowableSubscriber
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.reactivestreams.Subscription

open class RoomsViewModel(app: Application) : BaseViewModel(app) {

    /**
     * Set on the caller's thread and cleared from an IO coroutine or an error callback, so it must
     * be volatile for the clear to be seen.
     */
    @Volatile
    private var refreshing = false

    val loading = MutableLiveData<Boolean>()

    private val rooms = MutableLiveData<List<RoomViewData>>()
    /**
     * Runs when first observed: it reads rooms from the database, then forwards the rooms
     * LiveData. That LiveData is seeded after emitSource, so the first list reaches observers
     * through it.
     */
    val liveRooms: LiveData<List<RoomViewData>> = liveData {
        val roomsSync = AppDatabase.getInstance().getRoomDataDao().getRoomsSync()
        removeObstacles(roomsSync)
        emitSource(rooms)
        rooms.value = roomsSync
    }

    private fun removeObstacles(list: List<RoomViewData>) {
        list.forEach { roomViewData ->
            roomViewData.items = roomViewData.items.filterNot { it.isObstacle }
        }
    }

    /**
     * Step 0 does not finish on its own; its observer calls back with step 1. Any other step
     * throws.
     */
    fun refreshData(step: Int = 0) {
        showLoading()
        when (step) {
            0 -> downloadRooms()    // download config file and get rooms list
            1 -> loadOrdersWithTables()
            else -> throw NotImplementedError(step.toString())
        }
    }

    private fun showLoading() {
        if (loading.value != true) {
            loading.postValueSync(true)
        }
    }

    private fun loadOrdersWithTables() {
        // A call made while an update is running is dropped, not queued.
        if (refreshing) return

        refreshing = true
        TableManager.updateOrdersWithTables(OrdersObserver() as FlowableSubscriber<List<TableViewData>>)
    }

    private fun downloadRooms() {
        val o = object : Observer<RoomResponse> {

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(t: RoomResponse) {
                refreshData(1)
            }

            override fun onError(e: Throwable) {
                Logger.debugThrowable(e)
                // A 404 is handed to TableManager's not-found handling and stops the chain without
                // step 1. Other errors still go on to step 1.
                if (e.is404()) {
                    // the observer itself is handed over so the handler can report back to it
                    val observer = this
                    viewModelScope.launch(Dispatchers.IO) {
                        with(TableManager) { observer.handleConfigFileNotFound() }
                        loading.postValue(false)
                    }
                } else {
                    refreshData(1)
                }
            }

            override fun onComplete() {
            }
        }

        // An empty response stands in for a download, so the chain still reaches step 1.
        if (!TableManager.canDownloadTables()) {
            o.onNext(RoomResponse(arrayOf<RoomServerData>()))
        } else {
            TableManager.downloadTables(o)
        }
    }

    fun isStoreAdmin(): Boolean {
        return talnorio.getInstance().appComponent.getCurrentEmployee()?.getPermission(EmployeePermissions.Permission.StoreAdminAccess) ?: false
    }

    suspend fun syncTableStates(tablesViewData: MutableList<TableViewData>) {
        val rooms = AppDatabase.getInstance().getRoomDataDao().getRoomsSync()
        val map = HashMap<String, TableViewData>()
        // Keyed by table name; with duplicate names the last one wins. If the list holds table "A"
        // in state S, every stored table named "A" gets S. Stored tables with no match keep their
        // saved state.
        tablesViewData.forEach { map[it.tableData.name] = it }
        rooms.forEach { roomViewData -> roomViewData.items.forEach { tableData ->
            map[tableData.name]?.tableData?.state?.let { tableData.state = it }
        } }
        this@RoomsViewModel.rooms.postValue(rooms)
    }

    inner class OrdersObserver : FlowableSubscriber<MutableList<TableViewData>> {

        override fun onSubscribe(s: Subscription) {
            // Only 10 items are requested and no more are asked for, so this subscriber gets at
            // most 10 onNext calls.
            s.request(10L)
        }

        override fun onNext(t: MutableList<TableViewData>) {
            handleOrders(t)
        }

        fun handleOrders(it: MutableList<TableViewData>?) {
            Logger.debug("Open orders with tables of size: " + it?.size)
            // A null list counts as empty, so the rooms are still reposted and loading ends.
            processTables(it ?: mutableListOf())
        }

        fun processTables(tablesViewData: MutableList<TableViewData>) {
            viewModelScope.launch(Dispatchers.IO) {
                syncTableStates(tablesViewData)
                finishLoading()
            }
        }

        private fun finishLoading() {
            loading.postValue(false)
            // Cleared after the rooms are posted, so a new step 1 can start only once this result
            // has gone out.
            refreshing = false
        }

        override fun onError(e: Throwable) {
            Logger.debugThrowable(e)
            finishLoading()
        }

        override fun onComplete() {
        }
    }

    companion object {
    }
}
