package unnamed

import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider

/**
 * A product listed for a stock action, with whether it is selected; the category provider names
 * its category.
 */
class StockProduct(val product: Product, var isSelected: Boolean, val categoryProvider: CategoryProvider) {
    val categoryName: String
        get() = categoryProvider.getMenuCategories()[product.categoryId]?.categoryType ?: ""
}
