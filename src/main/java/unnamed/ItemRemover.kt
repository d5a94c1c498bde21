/*
 * Contract for removing a single item, identified by its position.
 */
package unnamed

interface ItemRemover {
    fun remove(position: Int)
}
