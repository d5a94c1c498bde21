package unnamed

class StockSelectedProductsFragment : StockSelectedFragment() {

    /**
     * One view model serves as both category provider and total-change listener. Both are passed
     * unchanged to the adapter.
     */
    override fun createAdapter(
        categoryMapGetter: StockCountViewModel,
        onTotalInventoryChangedListener: StockCountViewModel,
        focusListener: StockSelectedProductHolder.FocusNextListener
    ): BaseInventoryTakeAdapter {
        return StockSelectedProductsAdapter(
            categoryMapGetter,
            onTotalInventoryChangedListener,
            focusListener
        )
    }

}
