/*
 * Room model for the view side, holding the room's name and tables and deriving table counts from
 * each table's state string. toRoomServerData turns it back into the entity form, and clone lets
 * it serve as EditableData content.
 */
package com.talnorio.androidclient.model.table

import androidx.room.Ignore
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.table.TableState.AVAILABLE
import com.talnorio.androidclient.model.table.TableState.UNAVAILABLE
import java.io.Serializable

class RoomViewData : Clonable, Serializable {
    /**
     * Ignored by Room, so rows read through RoomDataDao leave id null.
     */
    @Ignore
    @SerializedName("id")
    @Expose
    var id: Long? = null


    /**
     * The getter ignores the backing field, so any value assigned, as clone does, is lost on read.
     * For example, items with states AVAILABLE, UNAVAILABLE and a third state give openTables 1
     * and seatedTables 1.
     */
    var openTables: Int = 0
        get() = items.count { it.state == AVAILABLE.name }
    /**
     * Counts every table whose state is neither UNAVAILABLE nor AVAILABLE.
     */
    var seatedTables: Int = 0
        get() = items.count { it.state != UNAVAILABLE.name && it.state != AVAILABLE.name }

    var name: String = ""
    var items: List<TableData> = mutableListOf()

    /**
     * Passes on id, name and the same items list, which sets the entity's lateinit fields.
     */
    fun toRoomServerData(): RoomServerData {
        return RoomServerData()
            .also {
                it.id = this@RoomViewData.id
                it.name = this@RoomViewData.name
                it.items = this@RoomViewData.items
            }
    }

    /**
     * id is not copied, and the copy shares the same items list object.
     */
    override fun clone(): RoomViewData {
        return RoomViewData().also {
            it.name = this@RoomViewData.name
            it.items = this@RoomViewData.items
            it.seatedTables = this@RoomViewData.seatedTables
            it.openTables = this@RoomViewData.openTables
        }
    }

    /**
     * Compares only name and items, so two rooms with different ids can be equal.
     */
    override fun equals(other: Any?) =
        this === other || (other is RoomViewData && name == other.name && items == other.items)

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }
}
