package com.talnorio.androidclient.model.table

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The table layout file (table_layout/config_default.json): every room with its tables.
 */
class RoomResponse(
    @SerializedName("data")
    @Expose
    val data: Array<RoomServerData>
) {
    fun toByteArray(): ByteArray = Gson().toJson(this).toByteArray()
}

/** True for an HTTP 404, which the layout file download answers when no layout was saved yet. */
fun Throwable.is404() = (this as? retrofit2.HttpException)?.code() == 404
