/*
 * Declares one check that reports whether something is currently active.
 */
package unnamed

interface ActivityCheck {
    fun isActive() : Boolean
}
