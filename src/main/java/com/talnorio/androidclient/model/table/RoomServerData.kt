/*
 * Room entity for the rooms table that doubles as the Gson form of a room. Its tables sit in
 * items, which only JSON parsing fills. Equality and hashing cover id, name and items. They treat
 * an unassigned items as null, so comparing or hashing rows loaded from the database does not
 * throw.
 */
package com.talnorio.androidclient.model.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "rooms",
    indices = [Index(RoomColumns.ID), Index(RoomColumns.NAME)]
)
class RoomServerData {

    /**
     * autoGenerate is off, so the id has to come from the data itself; hasId reports whether it is
     * set.
     */
    @ColumnInfo(name = RoomColumns.ID)
    @PrimaryKey(autoGenerate = false)
    @SerializedName("id")
    @Expose
    var id: Long? = null

    /**
     * lateinit, so equals and hashCode throw if they run before name is assigned.
     */
    @ColumnInfo(name = RoomColumns.NAME)
    @SerializedName("name")
    @Expose
    lateinit var name: String

    /**
     * Not stored as a column, so it is set only from JSON. Rows read from the database leave it
     * unassigned.
     */
    @Ignore
    @SerializedName("roomObjs")
    @Expose
    lateinit var items: List<TableData>

    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other != null && this::class.java == other::class.java)
            (other as RoomServerData).let { id == it.id && name == it.name && itemsOrNull() == it.itemsOrNull() }
        else false
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + (itemsOrNull()?.hashCode() ?: 0)
        return result
    }

    /**
     * Checks isInitialized before reading, because reading an unassigned lateinit property throws.
     */
    private fun itemsOrNull(): List<TableData>? = if (this::items.isInitialized) items else null
}

fun RoomServerData.hasId() = id != null
