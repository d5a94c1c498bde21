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

    override fun onBind(item: StockSelectedProduct) {
        bind(item)
    }

    /**
     * The amount is stored before the total is recalculated, so the recalculation runs after the
     * update.
     */
    override fun onAmountSet(number: BigDecimal) {
        onUpdateHolder.updated(this@StockSelectedProductHolder, adapterPosition, number)
        onTotalTotalInventoryChangedListener.recalculateTotal()
    }

    open fun bind(data: StockSelectedProduct) {
        productView.bindViewState(createRowData(data), this@StockSelectedProductHolder)
        // A new listener is set on every bind. It reads adapterPosition when it fires, not at bind
        // time, so it follows row moves.
        productView.setFocusNextListener(object : StockSelectedProductView.FocusNextListener {
            override fun onFocusNext() {
                onFocusNextListener.onFocusNext(adapterPosition)
            }
        })
    }

    fun focusFirst() {
        productView.requestCountedFocus()
    }

    /**
     * The layout root must be a StockSelectedProductView, or this cast throws.
     */
    private val productView: StockSelectedProductView
        get() = itemView as StockSelectedProductView

    private fun createRowData(item: StockSelectedProduct): StockSelectedProductView.ViewState {
        return object : StockSelectedProductView.ViewState {

            /**
             * Values are captured when the row data is created. Later changes to item.count show
             * only after a rebind.
             */
            override val quantity: BigDecimal = item.product.quantity
            override val count: BigDecimal = item.count
            /**
             * This throws if the product's categoryId has no entry in the category map.
             */
            override val category: String = categoryMapGetter.getCategories()[item.product.categoryId]!!.categoryType
            override val name: String = item.product.name
            override val skuNumber: String = item.product.skuNumber
            override val partNo: String = item.product.partNo
        }
    }

    fun refreshView() {
        productView.removeKeyboard()
    }

    interface FocusNextListener {
        fun onFocusNext(position: Int)
    }

}
