/*
 * Shows a selected product in an inventory take. Binding hides the diff text view and then runs
 * the StockSelectedProductHolder binding, and all callbacks are passed through to that base class
 * unchanged.
 */
package unnamed

import com.talnorio.androidclient.R
import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider

class InventoryTakeProductHolder(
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
     * The unchecked cast throws if data is null or is not a StockSelectedProduct, so callers must
     * bind only selected-product rows here.
     */
    fun onBind(data: Any?) {
        return bind(data as StockSelectedProduct)
    }

    override fun bind(data: StockSelectedProduct) {
        // Hides the diff view before the base bind runs, on every bind, because recycled views
        // reach this code too.
        itemView.findViewById<TextView>(
            R.id.selected_product_holder_diff).gone()
        super.bind(data)
    }
}
