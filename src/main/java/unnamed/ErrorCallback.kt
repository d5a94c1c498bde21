package unnamed

/**
 * Hears of an error from work that reports nothing else, such as a menu search.
 */
interface ErrorCallback {
    fun onError(e: Throwable)
}
