package com.talnorio.androidclient.model.table

/**
 * Turns a table's size (0 small, 1 medium, 2 large) into the scale its view is drawn with.
 */
object TableScaleFactor {
    private val scales = doubleArrayOf(1.0, 1.5, 2.0)

    /** A size without a scale keeps the table's own scale. */
    fun modifyScale(data: TableData) {
        data.scale = scales.getOrElse(data.size) { data.scale }
    }
}
