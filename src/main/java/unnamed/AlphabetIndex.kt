@file:JvmName("AlphabetIndex")

package unnamed

/**
 * Indices 0 - 25 map to small letters [a] - [z],
 * higher indices map to the first digit of (i - 26).
 * @param i
 */
fun indexToChar(i: Int): Char {
    if (i >= 26)
        return (i - 26).toString().toCharArray().first()
    else
        return (i + 'a'.toInt()).toChar()
}

fun charToIndex(c: Char): Int {
    // Digits map to 26-35, e.g. '3' gives 51 - 48 + 26 = 29; lowercase letters give 0-25.
    return if (c.isDigit()) c.toByte() - '0'.toByte() + 26 else c - 'a'
}
