/*
 * Inflates inventory_list_holder rows into InventoryListViewHolder instances. The adapter passes
 * itself as the ActivityCheck, so every holder reads its showCategory flag when it binds.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.ui.inventory.InventoryListFragment

class ProductListAdapter(
    private val categoryMap: InventoryListFragment.CategoryProvider,
    clickListener: (View, Int, Product) -> Unit
) : ClickableListAdapter<Product>(clickListener = clickListener), ActivityCheck {

    /**
     * True shows category types and false shows SKU numbers. Rows that are already bound keep
     * their text until they are rebound.
     */
    var showCategory = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Product> {
        return createProductHolder(parent, viewType)
    }

    override fun isActive(): Boolean {
        return showCategory
    }

    fun createProductHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Product> {
        return InventoryListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.inventory_list_holder, parent, false),
            clickListener,
            categoryMap,
            this
        )
    }
}
