/*
 * Runtime exception carrying an optional message and a wrapped cause.
 */
package unnamed

class AppException @JvmOverloads constructor(message: String = "", ex: Exception? = null) : RuntimeException(message, ex)
