/*
 * Keeps the product list behind an inventory search screen and answers text and barcode lookups
 * against it. reloadProducts fetches products on an IO coroutine, and each result the data source
 * delivers rebuilds the search index and part-number map before being posted to items. submitQuery
 * queues text queries on the main thread and a single drain loop runs them in order, writing each
 * result to the same items LiveData. The last load or search to publish is what the list shows.
 * The remaining LiveData fields carry screen state: the column label, search-open, scanning and
 * busy.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.talnorio
import java.util.LinkedList
import kotlin.Result.Companion.failure
import kotlin.Result.Companion.success
import kotlin.collections.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InventorySearchViewModel(
        inventoryDataSource: InventoryProvider,
        app: Application) : BaseInventoryViewModel(inventoryDataSource, app) {

    /**
     * Only touched inside coroutines launched on Dispatchers.Main, so offer and poll never run
     * concurrently.
     */
    private val queryQueue = LinkedList<String>()
    /**
     * Last loaded list, returned as-is for a blank query; null before any load or after a failed
     * one, which makes a blank query show an empty list.
     */
    private var products: List<Product>? = null

    @Volatile
    private var searchIndex: ItemDataSource<Product> = ProductSearchIndex()

    /**
     * When two products share a partNo, the later one in the list wins.
     */
    @Volatile
    private var productsByPartNo = HashMap<String, Product>()

    val columnHeaders: Array<Pair<Int, Int>> = arrayOf(
            Pair(R.id.inventory_header_holder_product, R.string.Name),
            Pair(R.id.inventory_header_holder_barcode, R.string.Barcode),
            Pair(R.id.inventory_header_holder_quantity, R.string.Quantity))

    private val categoryLabelRes = R.string.Category

    /**
     * The label starts as Category, so this is true until toggleLabel first runs.
     */
    fun isCategoryTitle(): Boolean = categoryLabel.value == categoryLabelRes

    val categoryLabel = MutableLiveData(R.string.Category)

    /**
     * Flips the label between Category and ItemNum; postValue lets this be called from any thread.
     */
    fun toggleLabel() {
        categoryLabel.postValue(if (isCategoryTitle()) com.talnorio.androidclient.R.string.ItemNum else categoryLabelRes)
    }

    val busy: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun reloadProducts() {
        // setValue must run on the main thread; busy is cleared from the callback once
        // loadingFinished is true.
        busy.value = true

        viewModelScope.launch(Dispatchers.IO) {
            val request = InventoryListRequest()
            // Every time this callback fires, busy, the index and items are updated, and a null
            // list counts as empty.
            inventoryDataSource.productsRetriever.retrieveData(request) { result, loadingFinished ->
                result.reportFailure()

                debug(Unit.toString())

                busy.postValue(!loadingFinished)

                publishResult(result.map { it ?: emptyList() })
            }
        }
    }

    /**
     * The index is swapped before items is posted, so a search reacting to the new list already
     * uses the new index.
     */
    private fun publishResult(result: Result<List<Product>>) {
        indexProducts(result)

        items.postValue(result)
    }

    private fun indexProducts(result: Result<List<Product>>) {
        ThreadUtil.logIfMainThread()

        // Both lookups are built afresh and swapped in whole, so a search on the main thread never
        // sees them half-built; a failed load leaves nothing searchable and a blank query shows an
        // empty list.
        val searchIndex = ProductSearchIndex()
        val productsByPartNo = HashMap<String, Product>()

        if (result.isFailure) {
            this.products = null
        } else {
            val products = result.get()
            this.products = products
            searchIndex.saveItems(products)
            products.forEach {
                productsByPartNo[it.partNo] = it
            }
        }
        this.searchIndex = searchIndex
        this.productsByPartNo = productsByPartNo
    }

    /**
     * Shared by loads and searches; whichever writes last is displayed.
     */
    val items: MutableLiveData<Result<List<Product>>> by lazy { MutableLiveData() }

    val queryRunning = MutableLiveData(false)

    /**
     * A query that arrives while the loop runs is only queued, so every query is searched, in
     * submission order.
     */
    fun submitQuery(query: String) {
        debug("Query - $query")

        viewModelScope.launch(Dispatchers.Main) {
            queryQueue.offer(query)

            // For example, typing "a", "ab", "abc" quickly starts one loop, and the later two are
            // handled by that loop.
            if (queryRunning.value == true) {
                debug("Query already running")
                return@launch
            }

            queryRunning.value = true

            drainQueue()

            queryRunning.value = false
        }
    }

    // Runs the queued queries one after another, pausing before and after each search
    private suspend fun drainQueue() {
        debug("Start new queue thread")
        while (queryQueue.isNotEmpty()) {
            val query = queryQueue.poll()

            // With 150 ms before and after each search, three queued queries take at least 900 ms
            // before the last result shows.
            delay(150L)

            val searchResult = runSearch(query)

            items.value = searchResult
            delay(150L)
        }
    }

    private suspend fun runSearch(query: String): Result<List<Product>> {
        // A blank query returns the full loaded list unsorted; otherwise the index matches go
        // through sortCategoryThenName with the data source's categoryMap.
        val queryResult = if (query.isNotEmpty()) {
            debug("processSearchQuery: $query")
            val items = searchIndex.fetch(query)

            val result = items.sortCategoryThenName(inventoryDataSource.categoryMap)

            debug("Current result size - ${result.size}")
            success(result)
        } else {
            debug("Clear query")
            success(products.orEmpty())
        }
        return queryResult
    }

    fun findProductByBarcode(barcode: String, callback: (Result<Product>) -> Unit) {
        // Reads the map from the latest load, so before any load or after a failed one every
        // barcode yields the failure; the callback runs synchronously on the caller's thread.
        val product = productsByPartNo[barcode]

        debug("Scan completed with $barcode and product $product" )

        if (product != null){
            callback(success(product))
        }else{
            callback(failure<Product>(WrappedException("Product not found for barcode $barcode")))
        }
    }

    val searchOpenLiveData = MutableLiveData<Boolean>()

    fun setSearchOpen(open: Boolean) {
        searchOpenLiveData.value = open
    }

    val scanning = MutableLiveData<Boolean>()

    fun setScanning(enabled: Boolean) {
        scanning.value = enabled
    }

    /**
     * Read afresh on each call, so a change in merchant data or connection shows at the next
     * check.
     */
    fun isInventoryLogEnabled(): Boolean = talnorio.getInstance().getAppComponent().merchantData.isFeatureEnabled("INVENTORY_LOG")
    fun isStockTakeEnabled(): Boolean = talnorio.getInstance().getAppComponent().merchantData.isFeatureEnabled("STOCK_TAKE")
    fun isAllInOneReady(): Boolean = talnorio.getInstance().terminalFeature.isConnected()

}

private fun debug(message: String) = Logger.debug(message)
