/*
 * Callback for item actions, reporting view, position, checked state and number.
 */
package unnamed

import android.view.View

interface OnItemActionListener {
    fun onItemAction(v: View, position: Int, isChecked: Boolean, numberInList: Int)
}
