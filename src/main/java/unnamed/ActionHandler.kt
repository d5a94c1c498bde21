package unnamed

/**
 * What a stock screen does with the products selected on it, and the texts it shows for that.
 */
abstract class ActionHandler(protected val service: InventoryServiceHolder.Service) {
    abstract val productCountLabelRes: Int
    abstract val inventoryCountLabelRes: Int
    abstract val allProductsLabelRes: Int
    abstract val stockTakeListLabelRes: Int
    abstract val productCountTextRes: Int
    abstract val selectedProductsRes: Int
    abstract val saveRes: Int

    /**
     * Runs off the main thread; the callback gets the result.
     */
    abstract fun submitStockTake(liveList: ArrayList<StockSelectedProduct>?, callback: (Result<Unit>) -> Unit)
}
