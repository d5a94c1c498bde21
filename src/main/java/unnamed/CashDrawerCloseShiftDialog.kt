/*
 * A dialog for closing a cash drawer shift: the closing amount is either typed or summed from a
 * list of denomination counts, then submitted through the shift view model. A subclass supplies
 * that view model through createViewModel, which onCreate stores before anything reads
 * shiftViewModel. Submit writes the amount and a copy of the denominations into shiftInfo, then
 * hands an observer to observe. An OK response opens the closed-shift summary and dismisses; any
 * error is logged and also dismisses.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination
import com.talnorio.androidclient.ui.common.NavHeader
import kotlinx.android.synthetic.main.cash_drawer_close_shift_fragment.*
import java.math.BigDecimal
import retrofit2.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class CashDrawerCloseShiftDialog : CashDrawerShiftBaseFragment() {

    /**
     * Goes through shiftViewModel, so a subclass that overrides that property also changes what
     * the base fragment receives.
     */
    override fun getViewModel(): Any? = shiftViewModel

    /**
     * Relies on onCreate having stored a CashDrawerShiftViewModel; a null or other stored value
     * makes the as cast throw.
     */
    protected open val shiftViewModel: CashDrawerShiftViewModel
        get() = super.getViewModel() as CashDrawerShiftViewModel

    abstract fun createViewModel(): CashDrawerShiftViewModel

    /**
     * Lazy, so it is first built on use, after onCreate has set the view model. The adapter and
     * the total fold both read this one list instance.
     */
    private val denominationsData: List<CashDrawerDenomination> by lazy {
        val shiftInfo = shiftViewModel.shiftInfo
        shiftInfo.denominations ?: CurrencyFormatter.getCashDrawerDenominations()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before any read of shiftViewModel, including the lazy denomination list.
        setViewModel(createViewModel())

        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.cash_drawer_close_shift_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close_shift_nav_header.run {
            setColorScheme(UiEnums.ThemeMode.Light)
            setCenterTitleText(getString(R.string.CloseShift))
            // Submits whatever the amount field holds at that moment, whether typed or set by
            // updateTotalAmount.
            addRightAction(NavHeader.ActionType.Text, R.string.Submit, View.OnClickListener {
                val drawer = close_shift_edit_text
                submitCloseShift(drawer.amount)
            })
        }

        // Start with a zero amount
        close_shift_edit_text.amount = BigDecimal.ZERO
    }

    /**
     * Recomputes from every denomination and overwrites any typed amount. Each row adds value
     * times count. For example, 5.0 with count 3 and 0.25 with count 4 gives 15.0 + 1.00 = 16.00.
     */
    private fun updateTotalAmount() {
        val total = denominationsData.fold(BigDecimal.ZERO, { acc, v -> acc.add(BigDecimal(v.value.toString()).multiply(BigDecimal(v.count))) })
        // Each denomination's value goes through toString, which keeps the short decimal form, so
        // 0.1 stays 0.1 rather than its exact binary expansion.
        close_shift_edit_text.amount = total
    }

    protected open fun setupRecycler() {
        val rv = close_shift_recycler

        rv.addItemDecoration(InsetDividerDecoration(
                rv.context!!, R.drawable.talnorio_gray_accent_divider))
        rv.layoutManager = LinearLayoutManager(rv.context)
        // The adapter gets a callback that reruns the full sum rather than adjusting the total by
        // one row.
        rv.adapter = DenominationAdapter(denominationsData, { updateTotalAmount() })
    }

    private fun submitCloseShift(closeAmount: BigDecimal) {
        shiftViewModel.shiftInfo.run {
            shiftClosingBalance = closeAmount
            // A new ArrayList gives shiftInfo its own list, while the denomination objects
            // themselves stay shared with the adapter.
            denominations = ArrayList(denominationsData)
        }

        shiftViewModel.observe(object : Observer<Response<ShiftCloseResponse>> {
            override fun onNext(response: Response<ShiftCloseResponse>) {
                // A non-OK response is passed to onError below, which logs it and dismisses.
                if (!response.checkResponseOk({ onError(it) })) {
                    return
                }

                val fragment = CashDrawerSummaryFragment.newInstance(response.body()!!.closedShiftInfo)
                fragment.show(fragmentManager!!, CashDrawerSummaryFragment::class.java.simpleName)

                dismiss()
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
                Logger.debug("Close shift view model: $e")
                dismiss()
            }

            override fun onComplete() {}
        })
    }

    /**
     * In portrait the dismissal is posted on the view with a 500 ms delay; in landscape it happens
     * at once.
     */
    override fun dismiss() {
        if (DeviceInfo.isPortrait(context)) {
            view?.postDelayed({
                super.dismiss()
            }, 500)
        } else {
            super.dismiss()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
