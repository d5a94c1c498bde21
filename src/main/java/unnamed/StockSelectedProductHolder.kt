/*
 * Binds one StockSelectedProduct to a StockSelectedProductView row and passes the row's events
 * outward. When the view reports an amount, the holder sends it with its adapter position to the
 * update listener, then asks for the total to be recalculated. A request to move focus onward is
 * forwarded with the current position. The item view must be a StockSelectedProductView, since
 * productView casts it on every access.
 */
package unnamed

import android.view.View
import com.talnorio.androidclient.ui.inventory.InventoryListFragment
import com.talnorio.androidclient.ui.inventory.stock.StockSelectedProductView
import java.math.BigDecimal

open class StockSelectedProductHolder(
    view: View,
    private val onUpdateHolder: HolderUpdateListener<StockSelectedProduct>,
    private val onFocusNextListener: FocusNextListener,
    val categoryMapGetter: InventoryListFragment.CategoryProvider,
    private val onTotalTotalInventoryChangedListener: TotalInventoryChangedListener
) : BaseViewHolder<StockSelectedProduct>(view), StockSelectedProductView.AmountListener {

    fun onBind(item: StockSelectedProduct) {
        bind(item)
    }

    override fun onAmountSet(number: BigDecimal) {
        onUpdateHolder.updated(this@StockSelectedProductHolder, adapterPosition, number)
        // This is called after the update listener, so the recalculation comes after the new
        // amount has been passed on.
        onTotalTotalInventoryChangedListener.recalculateTotal()
    }

    override fun bind(data: StockSelectedProduct) {
        productView.bindViewState(createRowData(data), this@StockSelectedProductHolder)
        // A new listener is set on each bind, and it reads adapterPosition only when it fires, so
        // a recycled holder reports its current position.
        productView.focusNextListener = object : StockSelectedProductView.FocusNextListener {
            override fun onFocusNext() {
                onFocusNextListener.onFocusNext(adapterPosition)
            }
        }
    }

    fun focusFirst() {
        productView.requestCountedFocus()
    }

    private val productView: StockSelectedProductView
        get() = itemView as StockSelectedProductView

    private fun createRowData(item: StockSelectedProduct): StockSelectedProductView.ViewState {
        return object : StockSelectedProductView.ViewState {

            /**
             * Values are read from the item when the row binds. Later changes to item.count show
             * only after a rebind.
             */
            override fun getInStock(): BigDecimal = item.product.quantity
            override fun getCounted(): BigDecimal = item.count
            /**
             * This throws NullPointerException if the product's categoryId has no entry in the
             * category map.
             */
            override fun getCategory(): String = categoryMapGetter.getMenuCategories()[item.product.categoryId]!!.categoryType
            override fun getName(): String = item.product.name
            override fun getItemNumber(): String = item.product.skuNumber
            override fun getBarcode(): String = item.product.partNo
        }
    }

    fun refreshView() {
        productView.removeKeyboard()
    }

    interface FocusNextListener {
        fun onFocusNext(position: Int)
    }

}
