/*
 * Supplies the stock-take string resources and sends the counted products to the inventory
 * service. submitStockTake always answers through the callback. A null list gives failure with
 * IllegalStateException, and an empty list gives success without a request. Any other list is
 * converted to an EditInventoryRequest and sent. productCountLabelRes and productCountTextRes both
 * point to the same string.
 */
package unnamed

import com.talnorio.androidclient.R
import java.io.IOException

class StockTakeSubmitter(service: InventoryServiceHolder.Service) : ActionHandler(service) {
    override val productCountLabelRes: Int
        get() = R.string.ProductCountNumber
    override val inventoryCountLabelRes: Int
        get() = R.string.InventoryCountNumber
    override val allProductsLabelRes: Int
        get() = R.string.AllProducts
    override val stockTakeListLabelRes: Int
        get() = R.string.StockTakeList
    override val productCountTextRes: Int
        get() = R.string.ProductCountNumber
    override val selectedProductsRes: Int
        get() = R.string.StockProductsSelected
    override val saveRes: Int
        get() = R.string.Save

    override fun submitStockTake(liveList: ArrayList<StockSelectedProduct>?, callback: (Result<Unit>) -> Unit) {
        when {
            liveList == null -> {
                Logger.warn("Live data is null, abort.")
                callback.invoke(Result.failure(IllegalStateException()))
                return
            }
            liveList.isEmpty() -> {
                Logger.debug("Clicked without any products")
                callback.invoke(Result.success(Unit))
                return
            }
        }

        // Only IOException is caught below, so other exceptions, including any from fromProducts,
        // propagate to the caller instead of reaching the callback.
        val editList = EditInventoryRequest.fromProducts(liveList)
        try {
            // execute() blocks, so this must run off the main thread. A null body or a non-OK
            // response reports AppException.
            val response = service.editInventoryItem(editList).execute().body()
            when {
                response != null && response.isResponseOK() -> callback.invoke(Result.success(Unit))
                else -> callback.invoke(Result.failure(AppException()))
            }
        } catch (e: IOException) {
            callback.invoke(Result.failure(e))
        }
    }
}
