/*
 * Drives a stock-count screen. On creation it loads products on the IO dispatcher, wraps each one
 * as an unselected StockProduct, and publishes the products with their counters. toggleSelection
 * adds a cloned product or removes the one with the same id, re-sorts the list and republishes it.
 * Rows call recalculateTotal, which sums the counts into stockCountLiveData, and saveSelection
 * hands the selection to the action handler picked from the bundle.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.ui.inventory.InventoryListFragment.CategoryProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.math.BigDecimal

open class StockCountViewModel(
    inventoryDataSource: InventoryProvider,
    args: Bundle, app: Application
) : BaseInventoryViewModel(inventoryDataSource, app, args), TotalInventoryChangedListener, CategoryProvider {
    /**
     * Built at construction from the bundle's KEY_ACTION_TYPE; if the key is missing, the cast to
     * String throws.
     */
    val actionHandler: ActionHandler =
        ActionHandlerFactory.create(args["KEY_ACTION_TYPE"] as String,
            inventoryDataSource.service)
    val productsLiveData = MutableLiveData<List<StockProduct>>()
    /**
     * Holds (products loaded, products selected) and starts at (0, 0).
     */
    val countersLiveData = MutableLiveData<Pair<Int, Int>>().apply { value = 0 to 0 }
    /**
     * Holds (products selected, sum of the selected counts).
     */
    val stockCountLiveData = MutableLiveData<Pair<Int, BigDecimal>>(0 to BigDecimal.ZERO)
    val selectedProductsLiveData = MutableLiveData<ArrayList<StockSelectedProduct>>(ArrayList())

    /**
     * Matches on product id; a null id matches selected products whose id is also null.
     */
    private class ProductIdMatcher(private val id: Long?) : (StockSelectedProduct) -> Boolean {
        override fun invoke(stockSelectedProduct: StockSelectedProduct): Boolean  {
            return stockSelectedProduct.product.id == id
        }
    }

    private object ProductNameSelector  {
        val NAME_SELECTOR: (StockSelectedProduct) -> String = { it.product.name }
    }

    /**
     * If loading fails, only a log line is written, so productsLiveData stays unset and the
     * counters stay at (0, 0).
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            val request = InventoryListRequest()
            inventoryDataSource.productsRetriever.retrieveData(request, true) { res, _ ->
                if (res.isFailure) {
                    Logger.debug("${res.exceptionOrNull()}")
                    return@retrieveData
                }
                Logger.debug("Success retrieving data")
                val listProducts = res.get()!!.map {
                    StockProduct(
                        it, false,
                        this@StockCountViewModel
                    )
                }
                // For example, 12 loaded products and nothing selected publish (12, 0) and set the
                // stock count's first value to 0.
                publishCounters(listProducts, selectedProductsLiveData.value)
                productsLiveData.postValue(listProducts)
            }
        }
    }

    private fun publishCounters(
        productList: List<StockProduct>?,
        selectedProductList: List<StockSelectedProduct>?
    ) {
        ((productList?.size ?: 0) to (selectedProductList?.size ?: 0))
            .also {
                Logger.debug("Updated counter with $it")
                countersLiveData.postValue(it)
                // Passes only the selected count, so the inventory total keeps its current value.
                updateStockCount(cnt = it.second)
            }

    }

    /**
     * Assumes stockProduct.isSelected already holds the new state: true adds the product and false
     * removes it.
     */
    fun toggleSelection(stockProduct: StockProduct) {
        viewModelScope.launch(Dispatchers.IO) {
            // Toggles run on the IO pool, so locking on the LiveData object keeps two of them from
            // changing the list at once.
            synchronized(selectedProductsLiveData) {
                val selectedProductList = selectedProductsLiveData.value!!
                val product = stockProduct.product
                if (stockProduct.isSelected) {
                    Logger.debug("Added ${product.name} to selected")
                    // Stores a clone rather than the product shown in the list.
                    selectedProductList.add(
                        StockSelectedProduct(product.clone())
                    )
                } else {
                    Logger.debug("Removed ${product.name} to selected ")
                    selectedProductList.removeAt(selectedProductList.findIndex(
                        ProductIdMatcher(
                            product.id
                        )
                    ))
                }
                // Categories with no type sort first under "", so types "", "A", "B" come in that
                // order, and names break ties inside each type.
                val sortedList =
                    selectedProductList
                        .sortCategoryThenName()
                        .toArrayList()
                selectedProductsLiveData.postValue(sortedList)
                publishCounters(productsLiveData.value, sortedList)
            }
        }
    }

    // Orders by the category type of each product's category, then by product name
    fun List<StockSelectedProduct>.sortCategoryThenName(): List<StockSelectedProduct> =
        sortedWith(
            compareBy(
                { getMenuCategories()[it.product.categoryId]?.categoryType ?: "" },
                ProductNameSelector.NAME_SELECTOR
            )
        )

    /**
     * Submits on IO, then calls back on Main so the callback can update views.
     */
    fun saveSelection(callback: (Result<Unit>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            actionHandler.submitStockTake(selectedProductsLiveData.value) { result ->
                viewModelScope.launch(Dispatchers.Main) {
                    callback.invoke(result)
                }
            }
        }
    }

    /**
     * Each default reads the current value, so a caller can change one half and keep the other;
     * postValue lets this run off the main thread.
     */
    fun updateStockCount(
        cnt: Int =
            stockCountLiveData.value!!.first,
        inventoryCnt: BigDecimal =
            stockCountLiveData.value!!.second
    ) {
        Logger.debug("Updating Stock count $cnt - $inventoryCnt")
        stockCountLiveData.postValue(cnt to inventoryCnt)
    }

    /**
     * An empty or null selection gives ZERO; counts of 2.5 and 3 give 5.5.
     */
    override fun recalculateTotal() {
        viewModelScope.launch(Dispatchers.IO) {
            var total = BigDecimal.ZERO
            selectedProductsLiveData.value?.forEach {
                total = total.add(it.count)
            }
            updateStockCount(inventoryCnt = total)
        }
    }

    /**
     * Runs on the caller's thread and sends the current selection to the default printer's
     * stock-take report.
     */
    fun showSelectedProducts(context: Context) {
        selectedProductsLiveData.value!!.let { listProducts ->
            val printer = ReceiptPrinter.createForDefaultPrinter(context)
            printer.printStockTakeReport(context, listProducts)
        }
    }

}
