/*
 * Generic contract for handing over a whole list of items at once.
 */
package unnamed

interface ItemsSetter<RegisterItem> {
    fun setItems(items: ArrayList<RegisterItem>)
}
