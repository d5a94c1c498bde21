package unnamed

object ExceptionLogger {

    /**
     * The exception is handed to debugThrowable and is not rethrown.
     */
    fun logException(e: Exception) {
        debugThrowable(e)
    }
}
