package unnamed

/**
 * Host of a stock action's pages (stock, print or inventory take). Its StockCountViewModel,
 * built from its arguments, is shared with the pages.
 */
abstract class StockTakeFragment : BaseLayoutFragment() {

    override val viewModel: StockCountViewModel
        get() = super.viewModel as StockCountViewModel
}
