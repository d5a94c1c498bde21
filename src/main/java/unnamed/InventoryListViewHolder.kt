/*
 * Binds one Product into an inventory list row: name, part number and quantity go into fixed text
 * fields. The category field shows either the category type, looked up by the product's category
 * id, or the SKU number. The ActivityCheck is read again on every bind, so changing it only takes
 * effect as rows are rebound.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.core.view.ViewCompat
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.ui.inventory.InventoryListFragment

class InventoryListViewHolder(
    view: View,
    clickListener: (View, Int, Product) -> Unit,
    private val categoryMap: InventoryListFragment.CategoryProvider,
    private val categoryColumnDisplayer: ActivityCheck,
) : BaseViewHolder<Product>(view, clickListener) {

    override fun bind(item: Product) {
        bindProduct(item)
    }

    fun getProductView(): View {
        return itemView.findViewById(R.id.inventory_holder_product)
    }

    /**
     * Bind Product data to text fields
     */
    fun bindProduct(data: Product) {
        bindCategoryField(data, categoryColumnDisplayer.isActive())
        setFieldText(R.id.inventory_holder_product to data.name)
        setFieldText(R.id.inventory_holder_barcode to data.partNo)
        setFieldText(R.id.inventory_holder_quantity to data.getQuantityString())
        // Gives the product-name view a transition name equal to the product name.
        ViewCompat.setTransitionName(itemView.findViewById(R.id.inventory_holder_product), data.name)
    }

    private fun setFieldText(pair: Pair<Int, String?>) {
        itemView.findViewById<TextView>(pair.first).text = pair.second
    }

    private fun bindCategoryField(product: Product, showCategory: Boolean) {
        val array: LongSparseArray<MenuCategory> = categoryMap.getMenuCategories()
        val categoryId = product.categoryId
        // An id with no entry in the sparse array yields null, which falls back to the NewCategory
        // string below.
        val category = array.get(categoryId)
        val categoryType: String = category?.categoryType
            ?: itemView.context.getString(R.string.NewCategory)
        // When the category column is hidden the SKU shows instead; a null SKU leaves the field
        // empty.
        val text: String? = if (!showCategory) {
            product.skuNumber
        } else {
            categoryType
        }
        setFieldText(R.id.inventory_holder_category to text)
    }
}
