/*
 * Keeps the merchant's rooms and tables in step between a remote config store and the local
 * database, and merges open orders onto tables for display. On the download path, the config is
 * fetched, written to the database only when it differs, re-uploaded when rooms or tables lack
 * ids, and then passed to the UI observer on the main thread. On the orders path, each
 * subscription to the flowable loads open orders, merges them with the stored tables, updates
 * table states, posts the list to cachedTablesData and emits it once. A merchant preference flag
 * marks a pending upload: uploadTables clears it before uploading and sets it again on failure.
 */
package com.talnorio.androidclient.model.table

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnorio.androidclient.R
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.talnorio
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppData
import unnamed.Callback
import unnamed.Logger
import unnamed.MerchantImageRepository
import unnamed.OpenOrdersResponse
import unnamed.logThrowable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableSubscriber
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object TableManager {

    /*
       External interface
     */

    fun canDownloadTables(): Boolean {
        // While a failed upload is still pending, downloading is refused and the upload is retried
        // in the background, so the server copy does not overwrite local changes.
        return if (shouldUploadToServer()) {
            // We have local modifications handle them
            GlobalScope.launch {
                uploadTables {}
            }
            false
        } else {
            true
        }
    }

    fun downloadTables(observer: Observer<RoomResponse>?) {
        // The wrapper persists each response before the UI observer sees it.
        val downloadTablesObserver = createDownloadTablesObserver(observer)

        talnorio.getInstance().appComponent.merchantData.merchantDetails().let {
            MerchantImageRepository.fetchConfig(it.merchantId, observer = downloadTablesObserver)
        }
    }

    fun updateOrdersWithTables(observer: FlowableSubscriber<List<TableViewData>>) {
        // Flowable.create runs handleOrdersEmission again for every subscriber, so each subscribe
        // call starts a fresh open-orders load.
        orderObservable
            .subscribeOn(Schedulers.computation())
            .subscribe(observer)
    }

    /**
     * A table is kept only when its name is among the database tables for the room and its own
     * roomName matches. For example, if room Patio holds tables 1 and 2, view data for table 1 in
     * Patio is kept and table 3 is dropped. A null list gives an empty list.
     */
    suspend fun filterTablesPerRoom(roomName: String, allTablesDataViews: List<TableViewData>?): List<TableViewData> {
        return AppDatabase.getDatabase().tableDao().getAllTablesPerRoomSync(roomName).asSequence().map {
            it.name
        }.toSet().let { tablesInRoomNameSet ->
            allTablesDataViews?.filter {
                isTableInRoom(it, tablesInRoomNameSet, roomName)
            }
        } ?: ArrayList()
    }

    /*
      Subscription logic & events
    */

    val cachedTablesData : LiveData<List<TableViewData>> = MutableLiveData()

    /**
     * LATEST keeps only the newest list when the subscriber is slow. Each subscription gets either
     * one onNext or one onError and never onComplete.
     */
    private val orderObservable = Flowable.create<List<TableViewData>>(
        {
            handleOrdersEmission(it)
        }, BackpressureStrategy.LATEST
    )

    private fun createDownloadTablesObserver(uiObserver: Observer<RoomResponse>?): Observer<RoomResponse> {
        // The UI observer is held weakly, so a closed screen is not kept alive. If it has been
        // collected, the response is still persisted but is not delivered.
        val weakGetTablesObserver = WeakReference(uiObserver)
        return object : Observer<RoomResponse> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(response: RoomResponse) {
                // Persistence runs on IO, and only afterwards is the response posted to the main
                // thread.
                GlobalScope.launch(Dispatchers.IO) {
                    persistentResponseHandling(response)
                    GlobalScope.launch(Dispatchers.Main) {
                        weakGetTablesObserver.get()?.onNext(response)
                    }
                }
            }

            override fun onError(e: Throwable) {
                Logger.debug(e.toString())
                // A 404 is treated as a first run with no stored config, so a default room is
                // created instead of reporting an error.
                if (e.is404()) {
                    Logger.debug("No tables found - first run")
                    GlobalScope.launch(Dispatchers.IO) {
                       // handleConfigFileNotFound suspends, so it needs a coroutine. It switches
                       // to Main itself before calling onNext.
                       weakGetTablesObserver.get()?.handleConfigFileNotFound()
                    }
                } else {
                    weakGetTablesObserver.get()?.onError(e)
                }
            }

            override fun onComplete() {

            }
        }
    }

    // Listen/observer events...
    private fun handleOrdersEmission(emitter: FlowableEmitter<List<TableViewData>>) {
        val observer = object : Callback<OpenOrdersResponse> {
            override fun onComplete(openOrdersListResponse: OpenOrdersResponse?) {
                GlobalScope.launch(Dispatchers.IO) {
                    // Fetch tables info & open order info async then merge the data
                    val allTablesDataFromServerSync = AppDatabase.getDatabase().tableDao().getAllTablesSync()
                    // States are updated before caching and emitting, so the LiveData and the
                    // subscriber both receive the updated objects.
                    val filteredTableViewData = createTableViewDataByMergingOpenOrders(openOrdersListResponse!!, allTablesDataFromServerSync)
                    updateTableStates(filteredTableViewData)
                    cacheResponse(filteredTableViewData)
                    pushOnNextEvent(filteredTableViewData)
                }
            }
            private fun createAllTablesMapByName(allTablesSync: List<TableData>): HashMap<String, TableData> {
                val map = HashMap<String, TableData>()
                allTablesSync.forEach {
                    // If two tables share a name, the later one replaces the earlier one in the
                    // map.
                    map[it.name] = it
                }
                return map
            }

            private fun createTableViewDataByMergingOpenOrders(response: OpenOrdersResponse, list: List<TableData>): List<TableViewData> {
                val allTablesMap  = createAllTablesMapByName(list)
                val tableViewDataWithOrders = createTablesWithOrders(response, allTablesMap)
                val tableViewDataWithoutOrders = createAllTables(list)
                // Merge two list and remove duplicates
                val doubles = ArrayList<TableViewData>()
                doubles.addAll(tableViewDataWithOrders)
                doubles.addAll(tableViewDataWithoutOrders)
                // distinctBy keeps the first occurrence, and the tables with orders were added
                // first. So table id 5 appearing both with an order and without one keeps the
                // ordered version. The result lists the sorted tables with orders first, then the
                // remaining tables in database order.
                return doubles.asSequence()
                    .distinctBy { it.tableData.id }
                    .toList()
            }

            private fun createAllTables(allTablesSync: List<TableData>): List<TableViewData> {
                return allTablesSync.asSequence().map {
                    TableViewData(it)
                }.toList()
            }

            private fun createTablesWithOrders(response: OpenOrdersResponse, allTablesMap: HashMap<String, TableData>): List<TableViewData> {
                return response.orderIdList.asSequence()
                    .filter {
                        // Orders whose tableNo matches no known table name are dropped.
                        allTablesMap.keys.contains(it.tableNo)
                    }.map {
                        TableViewData.createWithOrder(it, allTablesMap)
                    }.sortedWith(TableViewData.COMPARATOR)
                    .toList()
            }

            private fun updateTableStates(tableViewDataWithOrders: List<TableViewData>) {
                // The current time is in seconds, while the warning and overtime limits are passed
                // as minutes.
                val currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                val merchantData = talnorio.getInstance().appComponent.merchantData
                tableViewDataWithOrders.forEach {
                    it.updateState(
                        currentTimeInSeconds,
                        merchantData.getTableWarningTimeInMinutes(),
                        merchantData.getTableOverTimeInMinutes()
                    )
                }
            }

            private fun pushOnNextEvent(tableViewDataWithOrders: List<TableViewData>) {
                // When the subscriber has cancelled, the list is only logged and not emitted.
                if (!emitter.isCancelled) {
                    emitter.onNext(tableViewDataWithOrders)
                } else {
                    Logger.debug("pushOnNextEvent: canceled")
                }
            }

            override fun onFailure(t: Throwable) {
                // On failure the cache is set to an empty list rather than left alone. Once that
                // value is applied, getAllLatestTablesSync returns no tables instead of falling
                // back to the database.
                saveErrorToCache(t)
                pushOnErrorEvent(t)
            }

            private fun pushOnErrorEvent(t: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(t)
                } else {
                    Logger.debug("pushOnErrorEvent: canceled")
                }
            }

            private fun cacheResponse(filteredTableViewData: List<TableViewData>) {
                // postValue is used because this runs on an IO coroutine, not the main thread.
                mutableCachedResponse().postValue(filteredTableViewData)
            }

            fun saveErrorToCache(t: Throwable) {
                Logger.debugThrowable(t)
                mutableCachedResponse().postValue(ArrayList())
            }
        }
        // The callback above is the only place the emitter is used, so emission happens when this
        // load completes.
        talnorio.getInstance().getOrderManager().loadOpenOrders(observer)
    }


    /**
     * On a first run, the default room is saved locally, uploaded so the server gets a config, and
     * then delivered to the receiving observer on the main thread.
     */
    suspend fun Observer<RoomResponse>.handleConfigFileNotFound() {
        val defaultRoom = createDefaultRoom()
        persistentResponseHandling(defaultRoom)
        uploadTables {}
        withContext(Dispatchers.Main) {
            this@handleConfigFileNotFound.onNext(defaultRoom)
        }
    }

    private fun createDefaultRoom(): RoomResponse {
        // The default room has id 1, no tables, and a localized name.
        return RoomResponse(arrayOf(RoomServerData().apply {
            id = 1L
            items = ArrayList()
            name = talnorio.getInstance().getString(R.string.default_dining_room)
        }))
    }


    /*
      Tables download on config file exists
    */

    private suspend fun persistentResponseHandling(response: RoomResponse) {
        // Remove duplicate
        val roomServerDataArray = response.data.asSequence()
            .distinctBy { it.name }.toList().toTypedArray()
        // The database is written first because uploadTables, which may run next, reads its rooms
        // from the database. distinctBy above keeps the first room with each name.
        insertDataToDbIfNeeded(roomServerDataArray)
        syncIdsWithCloudIfNecessary(roomServerDataArray)
    }

    private fun mutableCachedResponse(): MutableLiveData<List<TableViewData>> {
        // The cast succeeds because the property is created as MutableLiveData. The public type
        // only keeps other classes from writing to it.
        return cachedTablesData as MutableLiveData<List<TableViewData>>
    }

    private fun isTableInRoom(
        tableViewData: TableViewData,
        tableNameInRoom: Set<String>,
        roomName: String
    ) = tableNameInRoom
        .contains(tableViewData.tableData.name) && tableViewData.tableData.roomName == roomName


    private suspend fun insertDataToDbIfNeeded(roomServerDataArray: Array<RoomServerData>) {
        // The local data is replaced as a whole, and only when the server content differs.
        if (isServerDataSameAsLocal(roomServerDataArray)) {
            // No change from remote. No need to update local db use existing one
        } else {
            val db = AppDatabase.getDatabase()
            // This is the latest, add them to the local DB
            db.clearTables()
            db.insertRoomsWithTables(*roomServerDataArray)
        }
    }

    private suspend fun isServerDataSameAsLocal(data: Array<RoomServerData>): Boolean {
        val roomsSync = AppDatabase.getDatabase().roomDataDao().getRoomsSync()
        val local = roomsSync.asSequence()
            .map { room -> room.toRoomServerData() }
            .sortedBy { it.name }.toList().toTypedArray()

        // The server array is sorted in place by name, as the local one is, so the comparison
        // ignores order. For example, server [B, A] equals local [A, B]. contentEquals compares
        // elements with equals.
        if (data.size > 1) {
            data.sortBy { it.name }
        }

        return data.contentEquals(local)
    }

    private suspend fun syncIdsWithCloudIfNecessary(data: Array<RoomServerData>) {
        if (roomsHasIds(
                data
            )
        ) {
            // Do nothing generated ids already synced with cloud
        } else {
            uploadTables()
        }
    }

    /**
     * Returns true only when every room and every item in every room has an id. For example, a
     * room with an id holding one table without an id gives false, which triggers an upload.
     */
    private fun roomsHasIds(rooms: Array<RoomServerData>): Boolean {
        val roomWithoutIdExists = rooms.any { category -> !category.hasId() }
        return when (roomWithoutIdExists) {
            true -> { false }
            false -> {
                rooms
                    .any { rooms ->
                        rooms.items.any { item -> !item.hasId() }
                    }
                    .not()
            }
        }
    }

    suspend fun uploadTables(doneCallback: () -> Unit = {}) {
        // The flag is cleared before uploading and set again in the failure branch, so a failed
        // upload is retried on the next canDownloadTables call.
        setShouldUploadToServer(false)

        val db = AppDatabase.getDatabase()
        val roomDataWithTables = db.loadRoomsWithTables().toTypedArray()
        val roomWithTables = RoomResponse(roomDataWithTables)

        talnorio.getInstance().appComponent.merchantData.merchantDetails().let {
            MerchantImageRepository.uploadConfig(it.merchantId, roomWithTables) { task ->
                task.onSuccess {
                    Logger.debug("uploadTables: Success.")
                }.onFailure {
                    setShouldUploadToServer(true)
                    Logger.warn("[Error] uploadTables: failure")
                    it?.logThrowable()
                }

                // doneCallback runs after both success and failure.
                doneCallback()
            }
        }
    }

    /*
    Helper methods
    */
    private fun shouldUploadToServer(): Boolean {
        // The flag defaults to false when it has never been written.
        return AppData.getMerchantPrefs().getBoolean(PREF_KEY_SHOULD_UPLOAD, false)
    }

    private fun setShouldUploadToServer(value: Boolean) = AppData.getMerchantPrefs().edit {
        this.putBoolean(PREF_KEY_SHOULD_UPLOAD, value)
    }

    /**
     * A null roomName matches tables in every room. Only tables whose isAvailable is true are
     * returned.
     */
    suspend fun getAvailableTablesSync(roomName: String?): List<TableData> {
        return getAllLatestTablesSync().asSequence().filter {
            roomName == null || it.roomName == roomName
        }.filter {
            it.isAvailable
        }.toList()
    }

    private suspend fun getAllLatestTablesSync(): List<TableData> {
        /*
           Recall that in initial state cachedTablesData isn't initialized hence need fallback
         */
        return cachedTablesData.value?.map {
            it.tableData
        } ?: AppDatabase.getDatabase().tableDao().getAllTablesSync()
    }

    private const val PREF_KEY_SHOULD_UPLOAD = "PREF_KEY_SHOULD_UPLOAD"
}
