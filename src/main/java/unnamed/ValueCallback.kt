/*
 * Callback that receives the chosen values together with the text to display for them.
 */
package unnamed

interface ValueCallback {

    fun onValues(values: IntArray, displayText: String)
}
