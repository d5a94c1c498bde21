/*
 * Room access to the rooms table. It reads rows either as RoomViewData or as RoomServerData, as
 * observable LiveData or as suspend one-shot lists, and can clear the table.
 */
package com.talnorio.androidclient.model.table

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface RoomDataDao : BaseDao<RoomServerData> {
    companion object {
        private const val queryAllRooms =
            "SELECT * FROM rooms ORDER BY ${RoomColumns.NAME} ASC"

        /**
         * Without wildcards in :name, LIKE acts as an equality test that SQLite applies
         * case-insensitively for ASCII letters, so the query returns a list rather than one room.
         */
        private const val queryRoomByName =
            "SELECT * FROM rooms WHERE ${RoomColumns.NAME} LIKE :name"

        /**
         * Same sorted query; getRoomServerDataSync uses it so the rows map to the entity type
         * rather than RoomViewData.
         */
        private const val queryRoomServerData = queryAllRooms
    }

    @Query(queryRoomByName)
    fun getRoom(name:String): LiveData<List<RoomViewData>>

    @Query(queryAllRooms)
    fun getRooms(): LiveData<List<RoomViewData>>

    @Query(queryAllRooms)
    suspend fun getRoomsSync(): List<RoomViewData>

    @Query(queryRoomServerData)
    suspend fun getRoomServerDataSync(): List<RoomServerData>

    @Query("DELETE FROM rooms")
    suspend fun nukeTable()
}
