package unnamed

import java.util.Locale

internal fun String.normalize(): String {
    return this.sanitize()
}

/**
 * Keeps only ASCII letters and digits, then lowercases, so "A-b 1" becomes "ab1".
 */
private fun String.sanitize(): String {
    return this
        .replace("[^a-zA-Z0-9]".toRegex(), "")
        .lowercase(Locale.US)
}
