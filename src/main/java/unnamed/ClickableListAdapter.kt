/*
 * A RecyclerView list adapter that keeps its own reference to the submitted list and binds each
 * position from it. It wires each row click to clickListener with the view, the current adapter
 * position and the item.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

abstract class ClickableListAdapter<DATA>(
    data: List<DATA> = ArrayList(),
    diff: DiffUtil.ItemCallback<DATA> = EqualityItemCallback(),
    val clickListener: (View, Int, DATA) -> Unit = { _, _, _ -> Unit }
) : ListAdapter<DATA, BaseViewHolder<DATA>>(diff) {
    private var items: List<DATA> = data
    protected val data: List<DATA>
        get() {
            return items
        }

    override fun onBindViewHolder(holder: BaseViewHolder<DATA>, position: Int) {
        bindItem(holder, position)
    }

    // items is swapped before ListAdapter's asynchronous diff commits, and null becomes an empty
    // list.
    override fun submitList(list: List<DATA>?) {
        this.items = list ?: ArrayList()
        super.submitList(items)
    }

    open fun bindItem(holder: BaseViewHolder<DATA>, position: Int) {
        // Positions past the end of items are skipped, since items may differ from the list
        // ListAdapter has committed.
        if (position >= items.size) return
        val item = items[position]

        holder.itemView.setOnClickListener {
            clickListener(holder.view, holder.adapterPosition, item)
        }

        holder.bind(item)
    }
}
