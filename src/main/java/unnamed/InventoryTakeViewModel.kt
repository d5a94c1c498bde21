/*
 * Marks every listed product as selected each time productsLiveData publishes a list. The observer
 * is attached for the view model's whole life and detached in onCleared.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Observer

/**
 * Stock take of the whole inventory: every listed product is selected for counting.
 */
class InventoryTakeViewModel(
    inventoryDataSource: InventoryProvider,
    args: Bundle, app: Application
) : StockCountViewModel(inventoryDataSource, args, app) {

    private val selectAll = Observer<List<StockProduct>> { products ->
        products.filter { !it.isSelected }.forEach {
            it.isSelected = true
            toggleSelection(it)
        }
    }

    init {
        productsLiveData.observeForever(selectAll)
    }

    override fun onCleared() {
        // observeForever has no lifecycle, so the live data would keep this observer until it is
        // removed here.
        productsLiveData.removeObserver(selectAll)
        super.onCleared()
    }
}
