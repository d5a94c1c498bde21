/*
 * Listener interface whose default applyFilter and applyItem only forward to the abstract
 * setFilter and addItem.
 */
package unnamed

interface ItemListener : ResultCallback<String, WrappedException> {
    fun applyFilter(value: String) { setFilter(value) }

    fun applyItem(e: WrappedException) {addItem(e) }

    fun addItem(item: WrappedException)

    fun removeItem(item: WrappedException)

    fun setFilter(text: String)

    fun clearFilter(text: String)
}
