/*
 * Searches products through three KeyedCache instances keyed by name, partNo and skuNumber, filled
 * together by saveItems.
 */
package unnamed

import com.talnorio.androidclient.model.menu.Product

class ProductSearchIndex : ItemDataSource<Product> {
    private val indexes = arrayOf(KeyedCache<Product> { it.name },
            KeyedCache<Product> { it.partNo },//For barcode referral
            KeyedCache<Product> { it.skuNumber })

    override fun clear() {
        for (index in indexes) {
            index.clear()
        }
    }

    override fun saveItems(list: List<Product>) {
        for (item in list) {
            for (cache in indexes) {
                cache.put(item, cache.keyGenerator)
            }
        }
    }

    /**
     * Results are appended per cache, name first, with no de-duplication, so a product matched by
     * two keys appears twice.
     */
    override suspend fun fetch(query: String): List<Product> {
        val items = ArrayList<Product>()

        for (index in indexes) {
            items.addAll(index.search(query))
        }
        return items
    }
}
