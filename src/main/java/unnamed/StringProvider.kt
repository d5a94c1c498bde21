/*
 * The default getDefaultString returns an empty string unless an implementer overrides it.
 */
package unnamed

interface StringProvider {
    fun getDefaultString(): String {
        return ""
    }
}
