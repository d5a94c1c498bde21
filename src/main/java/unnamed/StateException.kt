/*
 * IllegalStateException subtype whose message defaults to empty.
 */
package unnamed

class StateException(msg: String = "") : IllegalStateException(msg)
