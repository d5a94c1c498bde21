package com.talnorio.androidclient.model.table

/**
 * Shape of a table, stored by value in TableData.shape.
 */
enum class TableShape(val value: Int) {
    Square(0),
    Circle(1),
    HorizontalRect(2),
    Diamond(3),
    VerticalRect(4);

    companion object {
        /** An unknown value is drawn as a square. */
        @JvmStatic
        fun toShape(value: Int): TableShape = values().firstOrNull { it.value == value } ?: Square
    }
}
