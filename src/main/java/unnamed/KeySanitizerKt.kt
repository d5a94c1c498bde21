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

/** The trie slot of a normalized character: 'a'-'z' give 0-25, '0'-'9' give 26-35. */
internal fun Char.charToIndex(): Int {
    return if (this in 'a'..'z') this - 'a' else this - '0' + 26
}

/** The character of a trie slot, the reverse of charToIndex. */
internal fun Int.indexToChar(): Char {
    return if (this < 26) 'a' + this else '0' + (this - 26)
}
