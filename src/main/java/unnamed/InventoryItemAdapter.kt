/*
 * Shows inventory log items, building each row with InventoryItemViewHolder and the adapter's
 * click listener.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

class InventoryItemAdapter(
    clickListener: (View, Int, InventoryLogItem) -> Unit
) : ClickableListAdapter<InventoryLogItem>(clickListener = clickListener) {

    /**
     * Set in init because RecyclerView rejects this change once the adapter has observers.
     */
    init { setHasStableIds(true) }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder<InventoryLogItem> = InventoryItemViewHolder.create(parent, clickListener)
}
