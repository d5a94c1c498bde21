package unnamed

/**
 * Items kept for searching: saved once, then fetched by query.
 */
interface ItemDataSource<T> {
    fun clear()

    fun saveItems(list: List<T>)

    suspend fun fetch(query: String): List<T>
}
