/*
 * Column names of the rooms table, shared by the entity and the DAO's SQL.
 */
package com.talnorio.androidclient.model.table

object RoomColumns {
    const val NAME = "name"
    const val ID = "id"
}
