/*
 * Carries one row's adapter position and new checkbox state to the choice handler.
 */
package unnamed

data class ListChooserChangedData(val position: Int, val checked: Boolean)
