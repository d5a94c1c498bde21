/*
 * Exposes the inventory provider's category map to lists of inventory products, and passes the
 * provider, the application and the arguments bundle on to BundleViewModel.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.collection.LongSparseArray
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider

abstract class BaseInventoryViewModel(
    protected val inventoryDataSource: InventoryProvider,
    app: Application, args: Bundle = Bundle.EMPTY
) : BundleViewModel(args, app), CategoryProvider {
    /**
     * Reads the provider's categoryMap reference once, at construction; if the provider later
     * assigns a new map, this still returns the old one.
     */
    private var categoryMap: LongSparseArray<MenuCategory> = inventoryDataSource.categoryMap
    override fun getMenuCategories(): LongSparseArray<MenuCategory> = categoryMap
}
