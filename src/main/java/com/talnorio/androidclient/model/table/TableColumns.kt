/*
 * Column names of the tables table, inserted into TableDao's SQL, including the joins with orders
 * on the table name.
 */
package com.talnorio.androidclient.model.table

object TableColumns {
    const val ID = "table_id"
    const val NAME = "table_name"
    const val NUMBER_OF_GUESTS = "table_num_seats"
    const val SHAPE = "table_shape"

    const val CENTER_X = "table_x"
    const val CENTER_Y = "table_y"
    const val ROTATION = "table_rotation"
    const val SCALE = "table_scale"
    const val SIZE = "table_size"
    const val TYPE = "table_type"

    /**
     * The per-room queries sort by this status column.
     */
    const val STATUS = "table_currentStatus"

    const val ROOM_NAME = "table_room_name"
}
