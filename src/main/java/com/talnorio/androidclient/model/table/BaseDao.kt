/*
 * Declares generic Room insert, update and delete calls that each entity DAO inherits for its own
 * type. Every insert replaces a row whose key conflicts instead of failing.
 */
package com.talnorio.androidclient.model.table

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseDao<T> {
    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: T):Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg obj: T):Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: List<T>):Array<Long>

    @Update
    suspend fun update(obj: T)

    @Delete
    suspend fun delete(obj: T)
}
