/*
 * Runtime exception whose message and cause are both optional.
 */
package unnamed

class WrappedException(
    message: String = "",
    cause: Throwable? = null
) : RuntimeException(message, cause)
