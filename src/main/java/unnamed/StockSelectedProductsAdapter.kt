/*
 * Creates StockSelectedProductHolder rows from the stock_selected_product_holder_view layout,
 * passing the adapter itself as the update listener and the base class's focus, category and total
 * listeners unchanged.
 */
package unnamed

import android.view.ViewGroup
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.inventory.InventoryListFragment

class StockSelectedProductsAdapter(
    categoryMapGetter: InventoryListFragment.CategoryProvider,
    onTotalInventoryChangedListener: TotalInventoryChangedListener,
    focusListener: StockSelectedProductHolder.FocusNextListener
) : BaseInventoryTakeAdapter(categoryMapGetter, onTotalInventoryChangedListener, focusListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<StockSelectedProduct> {
        return StockSelectedProductHolder(
            parent.inflateView(R.layout.stock_selected_product_holder_view),
            this,
            focusListener,
            categoryMapGetter,
            totalInventoryChangedListener
        )
    }

}
