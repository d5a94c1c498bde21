/*
 * Serves product lists and inventory logs, each through its own DataRetriever whose cache is keyed
 * by the request's hashCode. A retriever first passes any cached result to the callback with
 * false, then fetches from the service and reports the outcome with true. Any failure drops the
 * cached entry. Products come back as renamed clones of menu registry products, sorted with the
 * category map, which is rebuilt from the registry menu on each read. purge() clears both
 * retrievers.
 */
package unnamed

import androidx.collection.LongSparseArray
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.talnorio
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.Result.Companion.success

object InventoryMenuRepository : InventoryProvider {

    override val service get() = InventoryServiceHolder.service

    override val productsRetriever get() = productLoader
    private val productLoader =
        object : DataRetriever<InventoryListRequest, List<Product>>() {

            override suspend fun retrieveData(
                request: InventoryListRequest,
                forceRefresh: Boolean,
                callback: (Result<List<Product>?>, Boolean) -> Unit
            ) {
                val hash = request.hashCode()
                val cached = cache[hash]
                // if we have cached data, first return that
                cached?.also { callback(Result.success(it), false) }

                // if we only wanted to refresh the cache, we're done
                if (forceRefresh && cached != null) return

                // Without forceRefresh, a cache hit produces two callbacks, cached then fresh; a
                // miss produces only the fresh result or a failure.
                try {
                    // download a fresh copy from the server
                    val response = service.fetchProducts(request).execute()
                    val list = (response.body()?.merchantStoreProducts)

                
                    // A body that is not OK, or that lacks the product list, fails with
                    // AppException and also clears the cached entry.
                    if (response.body()?.isResponseOK == true && list != null) {
                        val products = list.toProducts()
                        cache[hash] = products
                        callback(Result.success(products), true)
                    } else {
                        reportFailure(hash, AppException(), callback)
                    }
                } catch (socketTimeout: SocketTimeoutException) {
                    // Timeouts and other I/O errors take the same path; any other exception
                    // reaches the caller.
                    reportFailure(hash, socketTimeout, callback)
                } catch (ioError: IOException) {
                    reportFailure(hash, ioError, callback)
                }
            }

            private fun reportFailure(
                hash: Int,
                t: Exception,
                callback: (Result<List<Product>?>, Boolean) -> Unit
            ) {
                cache.remove(hash)
                callback(Result.failure(t), true)
            }

            // Inventory entries whose id is not in the registry's productsById are dropped without
            // notice.
            private fun ArrayList<InventoryProduct>.toProducts(): List<Product> {
                val products = mutableListOf<Product>()
                forEach {
                    val tXstore = talnorio.getInstance().menuRegistry
                    val master = tXstore.productsById[it.id]
                    // The quantity is written onto the registry's own product before clone() is
                    // called; only the clone is renamed and returned.
                    master?.also { product ->
                        product.quantity = it.quantity
                        val clone = product.clone()
                        products += clone
                        // Products without a baseProduct keep their name; the others become
                        // nameInherited, a colon and the option list.
                        clone.baseProduct ?: return@also
                        clone.name = "${clone.nameInherited}: ${clone.modifierSuffix()}"
                    }
                }
                return products.sortCategoryThenName(categoryMap)
            }

            private fun Product.modifierSuffix(): String {
                // Options are sorted by id, and the list's toString is stripped of its brackets,
                // so two options whose toString give A and B produce "A, B".
                return modifierOptions.sortedWith(ModifierOptionComparator())
                    .toString().removeSurrounding("[", "]")
            }
        }

    /**
     * Rebuilt on every read from the current menu, keyed by category id through
     * CategoryIdSelector.
     */
    override val categoryMap: LongSparseArray<MenuCategory> get() {
        val tXstore = talnorio.getInstance().menuRegistry
        val menu = tXstore.getMenu()
        val categories = menu.categories
        return categories.toLongSparseArray(CategoryIdSelector.instance)
    }

    override val logsRetriever get() = inventoryLoader
    private val inventoryLoader =
        object : DataRetriever<InventoryItemRequest, List<InventoryLogItem>>() {
            override suspend fun retrieveData(
                request: InventoryItemRequest,
                forceRefresh: Boolean,
                callback: (Result<List<InventoryLogItem>?>, Boolean) -> Unit
            ) {
                val hash = request.hashCode()
                val cached = cache[hash]
                cached?.also { callback(success(it), false) }

                // if we only wanted to refresh the cache, we're done
                if (forceRefresh && cache[hash] != null) return
             
                // A network error is reported as a failure, like a refused request.
                val response = try {
                    service.getInventoryLogs(request).execute()
                } catch (ioError: IOException) {
                    cache.remove(hash)
                    return callback(Result.failure(ioError), true)
                }
                // Only the first product id is used, and only to decide whether to cache.
                val productId = request.productIds.firstOrNull()
                val logs = response.body()?.logs
                if (response.body()?.isResponseOK == true && logs != null) {
                    // Sorted in place, newest created first, before the list is cached or
                    // delivered.
                    logs.takeIf { it.size > 1 }?.sortWith(InventoryDateComparator())
                    // A request with no product ids still gets its logs, but they are never
                    // cached, so each such call fetches again.
                    productId?.also {
                        cache[hash] = logs
                    }
                    callback(success(logs), true)
                } else {
                    cache.remove(hash)
                    callback(Result.failure(AppException()), true)
                }
            }
        }

    /** Forgets every cached product list and inventory log, as after a sign-out. */
    fun purge() {
        productLoader.clear()
        inventoryLoader.clear()
    }
}
