package com.talnorio.androidclient.model.table

import com.talnorio.androidclient.model.order.OpenOrderBaseInfo
import unnamed.DateFormats
import java.util.concurrent.TimeUnit

/**
 * A table as the tables screens show it: its data and the open order seated at it, if any.
 */
class TableViewData(val tableData: TableData) : TableAdapterViewData {

    var openOrderBaseInfo: OpenOrderBaseInfo = OpenOrderBaseInfo()

    /** Creation time of the open order in seconds since the epoch, null without an order. */
    val timeCreatedInSeconds: Long?
        get() = openOrderBaseInfo.orderCreationDate?.let { DateFormats.parseDateTimeQuietly(it) }
            ?.let { TimeUnit.MILLISECONDS.toSeconds(it.time) }

    fun hasOrder() = openOrderBaseInfo.id != null

    fun stateEnum() = tableData.toTableState()

    /**
     * A table with an order is SEATED, WARNING after warningMinutes and OVER after overMinutes
     * (a limit of 0 or less is off); a table without one is AVAILABLE unless it is UNAVAILABLE.
     */
    fun updateState(nowInSeconds: Long, warningMinutes: Int, overMinutes: Int) {
        val created = timeCreatedInSeconds
        val state = when {
            !hasOrder() -> if (stateEnum() == TableState.UNAVAILABLE) TableState.UNAVAILABLE else TableState.AVAILABLE
            created == null -> TableState.SEATED
            else -> {
                val minutes = TimeUnit.SECONDS.toMinutes(nowInSeconds - created)
                when {
                    overMinutes > 0 && minutes >= overMinutes -> TableState.OVER
                    warningMinutes > 0 && minutes >= warningMinutes -> TableState.WARNING
                    else -> TableState.SEATED
                }
            }
        }
        tableData.state = state.name
    }

    override fun toString() = "TableViewData(tableData=$tableData, orderId=${openOrderBaseInfo.id})"

    companion object {
        /** Oldest order first, so a table with several orders shows the one seated longest. */
        @JvmField
        val COMPARATOR = Comparator<TableViewData> { a, b ->
            compareValues(a.timeCreatedInSeconds ?: Long.MAX_VALUE, b.timeCreatedInSeconds ?: Long.MAX_VALUE)
        }

        /** The order's table must be in tablesByName. */
        @JvmStatic
        fun createWithOrder(order: OpenOrderBaseInfo, tablesByName: Map<String, TableData>) =
            TableViewData(tablesByName.getValue(order.tableNo)).also { it.openOrderBaseInfo = order }
    }
}
