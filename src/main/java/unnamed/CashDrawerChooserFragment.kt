/*
 * Shows a cash drawer dialog with a header and four buttons: one closes the shift and three open
 * the drop, pay-in and pay-out dialogs. onCreate attaches a CashDrawerShiftViewModel, and
 * onViewCreated depends on it being set. onViewCreated wires the buttons, shows the view model's
 * shiftSummary in the date text and asks the view model for the last shift while a loading state
 * is shown. Each button action replaces this dialog with another one: the new dialog is shown
 * first, then this one is dismissed.
 */
package unnamed

import com.talnorio.androidclient.R.id as Id
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader

class CashDrawerChooserFragment : BaseDialogFragment() {

    // Narrows the base view model to the cash drawer view model set in onCreate.
    override fun getViewModel(): CashDrawerShiftViewModel =
        super.getViewModel() as CashDrawerShiftViewModel

    /**
     * Sets the view model before any view exists, so that getViewModel() calls in onViewCreated
     * find it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViewModel(
            ViewModelProviders.of(this, CashDrawerViewModelFactory()).get(
                CashDrawerShiftViewModel::class.java
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cash_drawer_chooser_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header's left image button only dismisses this dialog.
        requireView().findViewById<NavHeader>(Id.close_shift_nav_header).apply {
            setColorScheme(UiEnums.ThemeMode.Light)
            setCenterTitleText(getString(R.string.CashDrawer))
            addLeftImageButton {
                dismiss()
            }
        }
        requireView().findViewById<AppCompatButton>(Id.close_shift_drop_button).setOnClickListener {
            showDialog(DropFragment())
        }
        requireView().findViewById<AppCompatButton>(Id.close_shift_pay_in_button).setOnClickListener {
            showDialog(PayInFragment())
        }
        requireView().findViewById<AppCompatButton>(Id.close_shift_pay_out_button).setOnClickListener {
            showDialog(PayOutFragment())
        }
        requireView().findViewById<AppCompatButton>(Id.close_shift_close_shift_button).setOnClickListener {
            closeShift()
        }
        // Each new shiftSummary value replaces the date text and is set as spannable text, so any
        // spans it carries are kept.
        getViewModel().shiftSummary.observe(
            this,
            Observer {
                requireView().findViewById<AppCompatTextView>(Id.cash_drawer_chooser_date_text)
                    .setText(it, TextView.BufferType.SPANNABLE)
            }
        )
        // Loading turns on before the fetch starts and turns off only in the fetch callback.
        setLoading(true)
        getViewModel().fetchLastShift {
            setLoading(false)
        }
    }

    /**
     * Opens the physical cash drawer through the printer manager before the close-shift dialog
     * appears. The dialog is tagged with CloseShiftFragment's simple name, and this chooser is
     * then dismissed.
     */
    private fun closeShift() {
        talnorio.getInstance().printerManager.openCashDrawer()
        CashDrawerFragmentFactory.create(null).show(
            fragmentManager!!,
            CloseShiftFragment::class.java.simpleName
        )
        dismiss()
    }

    /**
     * Tags the new dialog with its own class's simple name. The !! on fragmentManager throws if
     * the manager is null at click time.
     */
    private fun showDialog(dialog: BaseDialogFragment) {
        val backStackName = dialog::class.java.simpleName
        dialog.show(fragmentManager!!, backStackName)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
