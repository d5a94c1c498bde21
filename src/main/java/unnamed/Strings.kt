package unnamed

object Strings {

    /**
     * Returns an empty string when count is zero or negative.
     */
    fun repeat(count: Int, char: Char): String = buildString {
        repeat(count) { append(char) }
    }

    /** The text, or fallback when it is null or empty. */
    @JvmStatic
    fun getString(text: String?, fallback: String): String = if (text.isNullOrEmpty()) fallback else text
}
