/*
 * RecyclerView adapter over StockSelectedProduct rows. submitList replaces the whole list and
 * redraws every row, and onBindViewHolder hands each row the product at its position. updated, the
 * HolderUpdateListener callback, writes the amount a row reports into that product's count.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider
import java.math.BigDecimal

/**
 * Rows of the selected products with the amount counted for each. An amount entered in a row is
 * written to its product's count.
 */
abstract class BaseInventoryTakeAdapter(
    val categoryMapGetter: CategoryProvider,
    val totalInventoryChangedListener: TotalInventoryChangedListener,
    val focusListener: StockSelectedProductHolder.FocusNextListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HolderUpdateListener<StockSelectedProduct> {

    var items: List<StockSelectedProduct> = ArrayList()
        private set

    fun submitList(list: List<StockSelectedProduct>?) {
        // A null list becomes an empty one, so getItemCount returns zero.
        items = list ?: ArrayList()
        notifyDataSetChanged()
    }

    /**
     * A holder that isn't a BaseViewHolder throws ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<StockSelectedProduct> =
        onCreateViewHolder(parent, viewType) as BaseViewHolder<StockSelectedProduct>

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder<StockSelectedProduct>).bind(items[position])
    }

    override fun getItemCount() = items.size

    override fun updated(holder: BaseViewHolder<StockSelectedProduct>, position: Int, value: BigDecimal) {
        // A position outside the list is ignored rather than throwing IndexOutOfBoundsException.
        if (position in items.indices) items[position].count = value
    }
}
