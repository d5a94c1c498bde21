/*
 * Header row whose column titles are read from the string array given by the state's columnsRes,
 * resolved once when the row is built.
 */
package com.talnorio.androidclient.model.table

import android.content.Context

data class RoomTableStatusHeaderTwo(val context: Context, val tableState: TableState) :
    TableAdapterViewData {
    val titles =
        context
            .resources
            .getStringArray(tableState.columnsRes).map {
                // A literal "null" entry in the array becomes an empty title.
                if (it == "null") ""
                else it
            }
}
