/*
 * A shift dialog whose onCreate sets a ShiftOpeningBalanceViewModel, built by a
 * CashDrawerViewModelFactory that gets no arguments.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders

class ShiftOpeningBalanceFragment : CashDrawerOpenShiftDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViewModel(
            ViewModelProviders.of(this, CashDrawerViewModelFactory())
                .get(ShiftOpeningBalanceViewModel::class.java))
    }
}
