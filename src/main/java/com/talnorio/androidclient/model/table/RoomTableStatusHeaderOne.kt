/*
 * Adapter item that carries only a table state, used as a header.
 */
package com.talnorio.androidclient.model.table

data class RoomTableStatusHeaderOne(val tableState: TableState): TableAdapterViewData
