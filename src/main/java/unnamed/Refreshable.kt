/*
 * Single-method contract for any object that can be told to refresh.
 */
package unnamed

interface Refreshable {
    fun refresh()
}
