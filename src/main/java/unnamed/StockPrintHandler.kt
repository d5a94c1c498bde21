package unnamed

import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio

/**
 * The PRINT stock action: the selected products are printed as a stock report on the default
 * printer; nothing is sent to the backend.
 */
class StockPrintHandler(service: InventoryServiceHolder.Service) : ActionHandler(service) {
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
        get() = R.string.Print

    override fun submitStockTake(liveList: ArrayList<StockSelectedProduct>?, callback: (Result<Unit>) -> Unit) {
        val context = talnorio.getInstance()
        ReceiptPrinter.createForDefaultPrinter(context).printStockTakeReport(context, liveList.orEmpty())
        callback.invoke(Result.success(Unit))
    }
}
