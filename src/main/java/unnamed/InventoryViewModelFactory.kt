/*
 * Builds the inventory view models, passing each one the shared InventoryMenuRepository, the
 * application and, where needed, the args bundle.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class InventoryViewModelFactory(private val args: Bundle? = null,
                                private val app: Application = talnorio.getInstance())
    : ViewModelProvider.AndroidViewModelFactory(app) {

    /**
     * The class decides the constructor; any class not listed throws NotImplementedError with the
     * class name.
     */
    override fun <T : ViewModel> create(clz: Class<T>): T {
        val item = when {
            clz == ProductOrdersViewModel::class.java -> {
                ProductOrdersViewModel(InventoryMenuRepository, args, app)
            }
            clz == InventorySearchViewModel::class.java ->
            {
                InventorySearchViewModel(InventoryMenuRepository, app)
            }
            clz == StockCountViewModel::class.java ->
            {
                // Here and in the next two branches args is required, so a factory built without a
                // bundle throws NullPointerException for these classes.
                StockCountViewModel(InventoryMenuRepository, args!!, app)
            }
            clz == InventoryTakeViewModel::class.java ->
            {
                InventoryTakeViewModel(InventoryMenuRepository, args!!, app)
            }
            clz == InventoryCalendarViewModel::class.java -> InventoryCalendarViewModel(args!!, app)
            else -> throw NotImplementedError(clz.toString())
        }

        // Unchecked cast; it holds because each branch builds exactly the class it matched.
        return item as T
    }
}
