/*
 * Holds a list's row prefix and footer text as resolved strings.
 */
package unnamed

data class SelectItemTextData(
    val prefix: String,
    val footer: String
)
