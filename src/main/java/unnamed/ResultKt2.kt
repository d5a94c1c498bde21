/*
 * Result helpers: get and exceptionOf throw instead of returning null, wrap makes a success, and
 * logResult logs either the value or the error.
 */
package unnamed

fun <T> Result<T>.get(): T {
    val value = getOrNull()
    if (value != null)
        return value
    else
        throw NullPointerException()
}

fun <T> Result<T>.exceptionOf(): Throwable {
    return exceptionOrNull()!!
}

fun <T> T.wrap(): Result<T> {
    return Result.success(this)
}

fun <T> Result<T>.logResult() {
    if (isSuccess)
        Logger.debug(getOrNull().toString())
    else
        exceptionOf().logError()
}
