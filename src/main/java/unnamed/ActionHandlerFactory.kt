package unnamed

/**
 * The handler of a stock screen, by its KEY_ACTION_TYPE.
 */
object ActionHandlerFactory {
    fun create(actionType: String, service: InventoryServiceHolder.Service): ActionHandler = when (actionType) {
        "STOCK" -> StockTakeSubmitter(service)
        "PRINT" -> StockPrintHandler(service)
        else -> throw IllegalArgumentException(actionType)
    }
}
