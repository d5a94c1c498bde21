/*
 * Toggle-style selection: each reported change flips that item's checked flag in the data array,
 * and the selection is every index whose flag is set, in order.
 */
package unnamed

class ToggleChoiceHandler(data : Array<ListChooserData>) : BaseChoice(data) {

    override val selectedIndices: IntArray get() {
        val checkedItems = mutableListOf<Int>()
        data.forEachIndexed{index,item ->
            if(item.checked) checkedItems.add(index)
        }
        return checkedItems.toIntArray()
    }

    override fun show(
        changedData: ListChooserChangedData,
        adapter: ListChooserFragment.ChooserAdapter,
        onDoneFunc: ()->Unit
    ) {
        val position = changedData.position
        // Flips the stored flag rather than copying changedData.checked. For example, unchecked
        // item 2 is tapped, its flag becomes true, the row rebinds, and the indices include 2.
        data[position].also{
            it.checked = !it.checked
        }
        adapter.notifyItemChanged(changedData.position)
    }

}
