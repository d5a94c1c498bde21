/*
 * Builds one kind of row for the inventory-take list. Every view type gets an
 * InventoryTakeProductHolder, inflated from the selected-product layout and given the focus,
 * category and total-changed callbacks that the base adapter holds.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider

class InventoryAdapter(
    categoryMapGetter: CategoryProvider,
    onTotalInventoryChangedListener: TotalInventoryChangedListener,
    focusListener: StockSelectedProductHolder.FocusNextListener
) : BaseInventoryTakeAdapter(
    categoryMapGetter,
    onTotalInventoryChangedListener, focusListener
) {
    /**
     * Delegates to createHolder, so RecyclerView and the base adapter build rows the same way;
     * viewType is not used to pick the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun createHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<StockSelectedProduct> {
        // Passes the adapter itself as the holder's HolderUpdateListener, so row edits report back
        // here.
        return InventoryTakeProductHolder(
            inflateView(parent, R.layout.stock_selected_product_holder_view),
            this,
            focusListener,
            categoryMapGetter, totalInventoryChangedListener
        )
    }
}
