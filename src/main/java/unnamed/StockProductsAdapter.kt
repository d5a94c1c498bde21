/*
 * Shows the stock action's products as checkable rows. Each bind sets the check box from the
 * item's isSelected, fills the text fields from the product, then attaches a listener. That
 * listener writes the new state back into the StockProduct and hands it to onSelected.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.talnorio.androidclient.R

/**
 * All the products of a stock action, each with a check box; checking or unchecking a row
 * reports it to onSelected.
 */
class StockProductsAdapter(private val onSelected: (StockProduct) -> Unit) : ClickableListAdapter<StockProduct>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<StockProduct> =
        Holder(parent.inflateView(R.layout.stock_product_holder))

    /**
     * Positions past the end of data bind nothing, and the holder keeps whatever it showed before.
     */
    override fun bindItem(holder: BaseViewHolder<StockProduct>, position: Int) {
        if (position < data.size) holder.bind(data[position])
    }

    private inner class Holder(view: android.view.View) : BaseViewHolder<StockProduct>(view) {
        override fun bind(item: StockProduct) {
            val checkbox = itemView.findViewById<AppCompatCheckBox>(R.id.stock_product_holder_checkbox)
            // The old listener is removed first; otherwise setting isChecked on a recycled row
            // would flip the previous item's isSelected and report it to onSelected.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = item.isSelected
            itemView.findViewById<TextView>(R.id.stock_product_holder_category).text = item.categoryName
            itemView.findViewById<TextView>(R.id.stock_product_holder_name).text = item.product.name
            itemView.findViewById<TextView>(R.id.stock_product_holder_item_number).text = item.product.skuNumber
            itemView.findViewById<TextView>(R.id.stock_product_holder_barcode).text = item.product.partNo
            // A null quantity sets null text, which leaves the field empty.
            itemView.findViewById<TextView>(R.id.stock_product_holder_quantity).text = item.product.quantity?.toPlainString()
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
                onSelected(item)
            }
            // A tap anywhere on the row toggles the box, which fires the same listener as tapping
            // the box itself.
            itemView.setOnClickListener { checkbox.toggle() }
        }
    }
}
