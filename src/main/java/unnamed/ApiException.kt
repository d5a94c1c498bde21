/*
 * Unchecked exception; @JvmOverloads lets Java callers leave out the message and cause.
 */
package unnamed

class ApiException @JvmOverloads constructor(message: String = "", ex: Exception? = null) : RuntimeException(message, ex)
