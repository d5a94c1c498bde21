/*
 * Passes caught exceptions on to Logger.debugThrowable; nothing else happens to them.
 */
package unnamed

import unnamed.Logger.debugThrowable

object ExceptionLogger {

    fun logException(e: Exception) {
        debugThrowable(e)
    }
}
