/*
 * Builds the cash drawer view models, passing each one the same argument bundle and application,
 * which default to the talnorio instance and an empty bundle. create matches the requested class
 * exactly, so a subclass or an unlisted view model throws NotImplementedError naming that class.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class CashDrawerViewModelFactory(private val app: Application = talnorio.getInstance(),
                                 private val args: Bundle = Bundle.EMPTY) : ViewModelProvider.AndroidViewModelFactory(app) {

    /**
     * The unchecked cast holds because each branch builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(clz: Class<T>): T =
        (when (clz) {
            ShiftInfoObserverViewModel::class.java -> ShiftInfoObserverViewModel(args, app)
            ShiftSummaryViewModel::class.java -> ShiftSummaryViewModel(args, app)
            ShiftOpeningBalanceViewModel::class.java -> ShiftOpeningBalanceViewModel(args, app)
            ShiftBalanceViewModel::class.java -> ShiftBalanceViewModel(args, app)
            CloseShiftViewModel::class.java -> CloseShiftViewModel(args, app)
            ShiftInfoViewModel::class.java -> ShiftInfoViewModel(args, app)
            CashDrawerShiftViewModel::class.java -> CashDrawerShiftViewModel(args, app)
            else -> throw NotImplementedError("$clz")
        }) as T
}
