package unnamed

/** Logs this throwable with its stack trace as an error. */
fun Throwable.logThrowable() = Logger.errorThrowable(this)
