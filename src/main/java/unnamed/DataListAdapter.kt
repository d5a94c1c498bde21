package unnamed

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class DataListAdapter<DATA, VH : RecyclerView.ViewHolder>(
    data: List<DATA> = ArrayList(),
    diff: DiffUtil.ItemCallback<DATA> = EqualityItemCallback()
) : ListAdapter<DATA, VH>(diff) {
    private var items: List<DATA> = data
    protected val data: List<DATA>
        get() {
            return items
        }

    /**
     * A null list leaves data empty while ListAdapter itself receives null. data follows the list
     * once ListAdapter has committed it, so the item count stays that of the changes dispatched.
     */
    override fun submitList(list: List<DATA>?) {
        super.submitList(list) { this.items = list ?: ArrayList() }
    }
}
