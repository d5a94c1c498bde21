package unnamed

/**
 * Forwards the filter and item callbacks to setFilter and addItem.
 */
interface ItemListener : ResultCallback<String, WrappedException> {
    override fun applyFilter(value: String) { setFilter(value) }

    override fun applyItem(e: WrappedException) {addItem(e) }

    fun addItem(item: WrappedException)

    fun removeItem(item: WrappedException)

    fun setFilter(text: String)

    fun clearFilter(text: String)
}
