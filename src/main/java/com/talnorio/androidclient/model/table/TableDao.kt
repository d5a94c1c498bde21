/*
 * Room queries over the tables table, either alone or joined with orders where the table name
 * equals tableNo. Results come back as TableData or TableViewData, either as LiveData streams or
 * as suspend one-shot lists. The host-filtered queries default hostID to the current employee's
 * id, read when each call is made. Rooms and tables are matched by name through LIKE.
 */
package com.talnorio.androidclient.model.table

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.talnorio.androidclient.talnorio

@Dao
interface TableDao : BaseDao<TableData> {
    companion object {
        private const val tableDataColumns =
            "name, id, rotation, scale" +
                    ", x, y, shape, num_seats " +
                    ",currentStatus,size ,type," +
                    "room_name"

        private const val queryAllTableDataPerRoom =
            "SELECT * FROM tables " +
                    "WHERE ${TableColumns.ROOM_NAME} LIKE :roomName"

        /**
         * INNER JOIN keeps only tables that have a matching order for the given host, sorted by
         * status.
         */
        private const val queryMyTablesViewData =
            "SELECT * FROM orders " +
                    "INNER JOIN tables ON ${TableColumns.NAME} = tableNo " +
                    "WHERE ${TableColumns.ROOM_NAME} LIKE :roomName " +
                    "AND hostId LIKE :hostID " +
                    "ORDER BY ${TableColumns.STATUS} ASC"

        /**
         * Same join and filters as the view query, but its rows map to TableData and are not
         * sorted.
         */
        private const val queryMyTablesPerRoom =
            "SELECT * FROM tables " + //special field in Orders table
                    "INNER JOIN orders ON ${TableColumns.NAME} = tableNo " +
                    "WHERE ${TableColumns.ROOM_NAME} LIKE :roomName " +
                    "AND hostId LIKE :hostID"

        /**
         * LEFT JOIN keeps tables that have no order, and only rows whose type matches 1 are
         * returned.
         */
        private const val queryAllTableViewDataPerRoom =
            "SELECT * FROM tables " +
                    "LEFT JOIN orders ON ${TableColumns.NAME} = tableNo " +
                    "WHERE ${TableColumns.ROOM_NAME} LIKE :roomName " +
                    "AND ${TableColumns.TYPE} LIKE 1"

        private const val queryAllTablesPerState =
            "SELECT * FROM tables " +
                    "WHERE ${TableColumns.ROOM_NAME} LIKE :roomName " +
                    "AND ${TableColumns.STATUS} LIKE :status " +
                    "AND  ${TableColumns.TYPE} LIKE 1 " +
                    "ORDER BY ${TableColumns.STATUS} ASC"

        /**
         * LIKE on an id with no wildcards matches it as an equality test.
         */
        private const val queryTablePerId =
            "SELECT * FROM tables WHERE ${TableColumns.ID} LIKE :id"
    }

    @Query("SELECT * FROM tables")
    suspend fun getAllTablesSync(): List<TableData>

    @Query("SELECT * FROM tables order by ${TableColumns.NAME} ASC")
    fun getAllTables(): LiveData<List<TableData>>

    /**
     * The default reads currentEmployee with !!, so calling without hostID throws when no employee
     * is set.
     */
    @Query(queryMyTablesViewData)
    suspend fun getMyTablesViewDataSync(
        roomName: String,
        hostID: Long = talnorio.getInstance().appComponent.currentEmployee!!.id
    ): List<TableViewData>

    @Query(queryMyTablesPerRoom)
    suspend fun getMyTablesPerRoomSync(
        roomName: String,
        hostID: Long = talnorio.getInstance().appComponent.currentEmployee!!.id
    ): List<TableData>

    @Query("DELETE FROM tables")
    suspend fun nukeTable()

    /**
     * Unlike getAllTablesPerRoomSync, this joins orders and returns only tables whose type matches
     * 1.
     */
    @Query(queryAllTableViewDataPerRoom)
    fun getAllTablesPerRoom(roomName: String): LiveData<List<TableData>>

    /**
     * No join and no type filter: it returns every table in the room.
     */
    @Query(queryAllTableDataPerRoom)
    suspend fun getAllTablesPerRoomSync(
        roomName: String
    ): List<TableData>

    @Query(queryTablePerId)
    fun getTableById(id: Long):LiveData<TableData>
}
