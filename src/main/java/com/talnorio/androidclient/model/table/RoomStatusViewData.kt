/*
 * Pairs a table state with a mutable count for that state.
 */
package com.talnorio.androidclient.model.table

data class RoomStatusViewData(var counter:Int,val tableState: TableState)
