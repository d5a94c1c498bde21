package com.talnorio.androidclient.model.table

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.talnorio.androidclient.R

/**
 * State of a table, stored by name in TableData.state. SEATED, WARNING and OVER are tables with an
 * open order, told apart by how long the order has been open.
 */
enum class TableState(
    @StringRes val titleRes: Int,
    @ArrayRes val columnsRes: Int,
    @ColorRes private val backgroundColorRes: Int,
    @ColorRes private val foregroundColorRes: Int
) {
    AVAILABLE(R.string.table_state_available, R.array.table_state_available_columns, R.color.table_state_available, R.color.table_state_available_dark),
    SEATED(R.string.table_state_seated, R.array.table_state_seated_columns, R.color.table_state_seated, R.color.table_state_seated_dark),
    WARNING(R.string.table_state_warning, R.array.table_state_seated_columns, R.color.table_state_warning, R.color.table_state_warning_dark),
    OVER(R.string.table_state_over, R.array.table_state_seated_columns, R.color.table_state_over, R.color.table_state_over_dark),
    UNAVAILABLE(R.string.table_state_unavailable, R.array.table_state_available_columns, R.color.table_state_unavailable, R.color.table_state_unavailable_dark);

    fun getBackgroundColor(context: Context) = ContextCompat.getColor(context, backgroundColorRes)

    fun getForegroundColor(context: Context) = ContextCompat.getColor(context, foregroundColorRes)

    companion object {
        /** Display order of the states: declaration order. */
        val COMPARATOR = Comparator<TableState> { a, b -> a.ordinal - b.ordinal }

        /** A missing or unknown name counts as AVAILABLE. */
        @JvmStatic
        fun toEnum(name: String?): TableState = values().firstOrNull { it.name == name } ?: AVAILABLE
    }
}
