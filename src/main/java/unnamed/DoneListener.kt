/*
 * Completion callback; onDone receives an error string, which may be null.
 */
package unnamed

interface DoneListener {
    fun onDone(error: String?)
}
