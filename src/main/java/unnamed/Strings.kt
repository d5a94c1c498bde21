package unnamed

object Strings {

    /**
     * Returns an empty string when count is zero or negative.
     */
    fun repeat(count: Int, char: Char): String = buildString {
        repeat(count) { append(char) }
    }
}
