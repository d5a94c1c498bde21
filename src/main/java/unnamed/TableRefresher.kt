package unnamed

/**
 * Host of the tables screens that reloads the tables: step 0 downloads the layout first, step 1
 * only reloads the open orders seated at the tables.
 */
interface TableRefresher {
    fun refresh(tableState: Int = 0)

    fun refreshTables() = refresh()
}
