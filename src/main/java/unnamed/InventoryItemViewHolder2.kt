package unnamed

import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider

class InventoryItemViewHolder2(
    view: View,
    onUpdateHolder: HolderUpdateListener<StockSelectedProduct>,
    onFocusNextListener: StockSelectedProductHolder.FocusNextListener,
    categoryMapGetter: CategoryProvider,
    onTotalTotalInventoryChangedListener: TotalInventoryChangedListener

) : StockSelectedProductHolder(
    view, onUpdateHolder, onFocusNextListener,
    categoryMapGetter, onTotalTotalInventoryChangedListener
) {

    /**
     * The cast is unchecked, so null or anything other than a StockSelectedProduct throws.
     */
    override fun onBind(data: Any?) {
        return bind(data as StockSelectedProduct)
    }

    override fun bind(data: StockSelectedProduct) {
        // Hides the diff view on every bind, before the shared StockSelectedProductHolder bind
        // runs.
        itemView.findViewById<TextView>(
            ViewIds.Id.selected_product_holder_diff).setGone()
        super.bind(data)
    }
}
