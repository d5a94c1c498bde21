/*
 * Shows the close-shift dialog for the most recent shift. It asks the view model to fetch that
 * shift and shows loading meanwhile, then fills the list on success or posts a warning dialog
 * event on failure. The summary label follows the view model's shiftSummary live data.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.text.Spannable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CloseShiftFragment : CashDrawerCloseShiftDialog() {

    override fun createViewModel(): CashDrawerShiftViewModel = obtainViewModel()

    /**
     * Uses the factory without arguments, unlike the balance fragment.
     */
    fun obtainViewModel(): CloseShiftViewModel = ViewModelProviders.of(
        this,
        CashDrawerViewModelFactory()
    ).get(CloseShiftViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // observe changes to the shift summary and update the label when they change
        shiftViewModel.shiftSummary.observe(this, Observer<Spannable> {
            requireView().findViewById<AppCompatTextView>(R.id.close_shift_date_text)
                .setText(it, TextView.BufferType.SPANNABLE)
        })
        setLoading(true)
        // setupRecycler is launched on Dispatchers.Main, so it runs on the main thread whatever
        // thread calls back.
        shiftViewModel.fetchLastShift { success ->
            setLoading(false)
            if (!success) {
                // Failure is reported as a DialogParams event on the default EventBus, not shown
                // by this fragment directly.
                EventBus.getDefault().post(
                    DialogParams(
                        getString(R.string.Warning),
                        getString(R.string.ServerError)
                    )
                )
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    setupRecycler()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
