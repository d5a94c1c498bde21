/*
 * Single-choice mode. Each change clears every checked item, applies the new state at the changed
 * position and refreshes only the affected rows. selectedIndices reports the checked item's index.
 */
package unnamed

import kotlin.Unit

class SingleSelectData(data: Array<ListChooserData>) : BaseChoice(data) {
    override val selectedIndices: IntArray
        get() = intArrayOf(data.findIndex { it.checked })


    override fun show(changedData: ListChooserChangedData, adapter: ListChooserFragment.ChooserAdapter, onDoneFunc: () -> Unit) {
        // Ignores events that match the current state, for example re-checking a row that is
        // already checked.
        if (changedData.checked == data[changedData.position].checked) return

        var previousIndex: Int? = null
        for ((currentIndex, item) in data.withIndex()) {
            if (item.checked) {
                previousIndex = currentIndex
                item.checked = false
            }
        }

        val position = changedData.position
        data[position].checked = changedData.checked

        // If the changed row was the one previously checked, refreshing it once below is enough.
        if (previousIndex == position) {
            //do nothing
        } else if (previousIndex != null) {
            adapter.notifyItemChanged(previousIndex)
        }

        adapter.notifyItemChanged(position)
    }
}
