/*
 * Builds room-related view models by matching the requested class exactly against seven known
 * types. Each is constructed from the bundle and the application. Any other class fails with
 * NotImplementedError, including a subclass or superclass of a listed one.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class RoomViewModelFactory(
    private val args: Bundle,
    private val application: Application = talnorio.getInstance()
) : ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clz: Class<T>): T {
        val viewModel = when (clz) {
            TablesViewModel::class.java -> TablesViewModel(args, application)
            TableTabsViewModel::class.java -> TableTabsViewModel(args, application)
            MasterTableFragmentViewModel::class.java -> MasterTableFragmentViewModel(args, application)
            EditTablesViewModel::class.java -> EditTablesViewModel(args, application)
            TableEditViewModel::class.java -> TableEditViewModel(args, application)
            TableOrderViewModel::class.java -> TableOrderViewModel(args, application)
            NewRoomViewModel::class.java -> NewRoomViewModel(args, application)
            else -> throw NotImplementedError(clz.toString())
        }
        // The unchecked cast holds because each branch constructs exactly the class that was asked
        // for.
        return viewModel as T
    }
}
