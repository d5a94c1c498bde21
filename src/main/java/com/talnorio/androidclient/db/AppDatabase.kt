/*
 * Stores rooms and their tables in separate DAOs and rebuilds the nesting on load. The saving
 * method writes each room, then its tables tagged with the room's name, and the loading method
 * fills each room's items by querying tables with that name. Both companion accessors return one
 * lazily built instance.
 */
package com.talnorio.androidclient.db

import androidx.room.Room
import androidx.room.RoomDatabase
import com.talnorio.androidclient.model.table.RoomDataDao
import com.talnorio.androidclient.model.table.RoomServerData
import com.talnorio.androidclient.model.table.TableDao
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.talnorio
import unnamed.LocalOrderDao

abstract class AppDatabase : RoomDatabase() {

    abstract fun getRoomDataDao(): RoomDataDao

    abstract fun getTableDao(): TableDao

    abstract fun getExtraDao(): LocalOrderDao

    fun tableDao() = getTableDao()

    fun roomDataDao() = getRoomDataDao()

    suspend fun insertRoomsWithTables(vararg rooms: RoomServerData) {
        for (room in rooms) {
            getRoomDataDao().insert(room)
            // Each table is tagged with the name of the room it belongs to before it is stored.
            room.items.onEach {
                it.roomName = room.name
            }.also {
                // The whole tagged list is handed to a single insert call, after every item has
                // its roomName set.
                getTableDao().insert(it)
            }
        }
    }

    suspend fun clearTables() {
        getRoomDataDao().nukeTable()
        getTableDao().nukeTable()
    }

    suspend fun loadRoomsWithTables(): List<RoomServerData> {
        val rooms = getRoomDataDao().getRoomServerDataSync()

        for (room in rooms) {
            val tables = ArrayList<TableData>()
            // Rooms and tables are joined only by roomName, the link written during insertion.
            tables.addAll(getTableDao().getAllTablesPerRoomSync(room.name))
            room.items = tables
        }

        return rooms
    }

    companion object {
        @JvmStatic
        fun getInstance(): AppDatabase = lazyDatabase

        fun getDatabase() = lazyDatabase

        /**
         * Built on first access. A schema change without a migration drops and recreates the
         * stored data.
         */
        private val lazyDatabase by lazy {
            Room.databaseBuilder(
                talnorio.getInstance(),
                AppDatabase::class.java,
                "talnorio.db",
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
