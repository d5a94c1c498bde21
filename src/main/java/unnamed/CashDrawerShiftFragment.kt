/*
 * Builds a ShiftBalanceViewModel through CashDrawerViewModelFactory, using the app instance and
 * the fragment arguments or Bundle.EMPTY when there are none, and passes it to setViewModel.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.talnorio

class CashDrawerShiftFragment : CashDrawerOpenShiftDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViewModel(ViewModelProviders.of(
            this, CashDrawerViewModelFactory(
                talnorio.getInstance(), arguments ?: Bundle.EMPTY
            )
        ).get(ShiftBalanceViewModel::class.java))
    }
}
