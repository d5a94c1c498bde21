/*
 * Shows a close-shift dialog for a shift described by the fragment's arguments, filling the
 * closing balance field and the summary label from the view model when the view is created.
 */
package unnamed

import com.talnorio.androidclient.R
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.keyboard.CashDrawerEditText

class CloseShiftBalanceFragment : CashDrawerCloseShiftDialog() {

    override fun createViewModel(): CashDrawerShiftViewModel = obtainViewModel()

    /**
     * The arguments must be set before the first call, because the !! throws on a fragment without
     * them. ViewModelProviders hands back the same instance on later calls for this fragment.
     */
    fun obtainViewModel(): ShiftInfoViewModel =
        ViewModelProviders.of(this, CashDrawerViewModelFactory(talnorio.getInstance(), arguments!!))
            .get(ShiftInfoViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // Copies the closing balance into the field once, so later changes in the view model do
        // not reach it.
        requireView().findViewById<CashDrawerEditText>(R.id.close_shift_edit_text).apply {
            this.amount = this@CloseShiftBalanceFragment.shiftViewModel.shiftInfo.shiftClosingBalance
        }
        // adjusts the label to show details for this shift
        requireView().findViewById<AppCompatTextView>(R.id.close_shift_date_text).apply {
            this.text = this@CloseShiftBalanceFragment.shiftViewModel.buildSummaryText()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
