/*
 * Gathers what inventory screens need: the HTTP service, cached retrievers for products and logs,
 * and categories keyed by id. clearRetrievers() empties both retriever caches in one call.
 */
package unnamed

import androidx.collection.LongSparseArray
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product

interface InventoryProvider {
    val service : InventoryServiceHolder.Service
    val productsRetriever : DataRetriever<InventoryListRequest, List<Product>>
    val logsRetriever : DataRetriever<InventoryItemRequest, List<InventoryLogItem>>
    val categoryMap : LongSparseArray<MenuCategory>

    fun clearRetrievers() {
        productsRetriever.clear()
        logsRetriever.clear()
    }
}
