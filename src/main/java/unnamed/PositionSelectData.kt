/*
 * Choice that only records the last reported position, leaving checked flags and the adapter
 * untouched, then finishes immediately.
 */
package unnamed

import kotlin.Unit

class PositionSelectData(data: Array<ListChooserData>) : BaseChoice(data) {
    /**
     * Stays -1 until show runs, so selectedIndices yields [-1] before any choice.
     */
    private var selectedPosition: Int = -1

    override val selectedIndices: IntArray
        get() {
            return intArrayOf(selectedPosition)
        }

    override fun show(changedData: ListChooserChangedData, adapter: ListChooserFragment.ChooserAdapter, onDoneFunc: () -> Unit) {
        selectedPosition = changedData.position
        onDoneFunc.invoke()
    }
}
