/*
 * Shows a dialog that summarises one cash drawer shift, with a close action and a print button.
 * newInstance puts the shift into the fragment arguments, onCreate reads it back into the shift
 * field, and onViewCreated fills the header and balance texts straight from it. The list rows are
 * built by buildSummaryEntries on an io thread, delivered on the main thread, and only then given
 * to the recycler view. The subscription is added to the inherited disposables collection together
 * with the fragment's other subscriptions.
 */
package unnamed

import unnamed.UiEnums.ThemeMode as ColorScheme
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftSummaryEntry
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.cash_drawer_summary.*
import java.math.BigDecimal

class CashDrawerSummaryFragment : BaseDialogFragment() {

    /**
     * Set in onCreate from the arguments, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shift: CashDrawerShiftInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast needs the argument that newInstance stores; without it, arguments?.get
        // gives null and the cast throws.
        shift = arguments?.get(ARG_SHIFT) as CashDrawerShiftInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cash_drawer_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navHeaderSummary = cash_drawer_summary_nav_header.apply {
            setColorScheme(ColorScheme.Light)
            setCenterTitleText(getString(R.string.CurrentShift))
            addRightAction(NavHeader.ActionType.Text, R.string.Close, View.OnClickListener { dismiss() })
        }


        val summaryPrintButton = cash_drawer_summary_print_button.apply {
            setOnClickListener(View.OnClickListener {
                printShift()
            })
        }

        val openAmountText = cash_drawer_summary_open_amount_text.apply {
            text = CurrencyFormatter.formatRoundedCurrency(shift.shiftOpeningBalance)
        }
        val closeAmountText = cash_drawer_summary_close_amount_text.apply {
            text = CurrencyFormatter.formatRoundedCurrency(shift.shiftClosingBalance)
        }

        val overShotText = cash_drawer_summary_over_shot_text.apply {
            text = CurrencyFormatter.formatRoundedCurrency(shift.balDifference)
            // The sign of the difference picks the colour: red when isNegative() is true, blue
            // otherwise, so a zero difference shows in blue.
            val textColor = if (shift.balDifference.isNegative()) {
                talnorioRed
            } else {
                talnorioBlue
            }
            setTextColor(textColor)
        }

        // fromCallable defers the row building until subscription; subscribeOn runs it on an io
        // thread and observeOn brings the result back to the main thread, where the views may be
        // touched.
        val summaryEntries = Observable
            .fromCallable { buildSummaryEntries(shift) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


        summaryEntries.subscribe(object : Observer<ArrayList<CashDrawerShiftSummaryEntry>> {
            override fun onSubscribe(d: Disposable) {
                // The disposable goes into the inherited disposables collection, so this work can
                // be cancelled along with the fragment's other subscriptions.
                disposables.add(d)
            }

            override fun onNext(summaryEntries: ArrayList<CashDrawerShiftSummaryEntry>) {
                // The adapter and layout manager are set only when the rows arrive, so the list
                // stays empty until then.
                val summaryRecyclerView = cash_drawer_summary_recyclerview.apply {
                    adapter = CashDrawerSummaryAdapter(summaryEntries)
                    layoutManager = LinearLayoutManager(context)
                }
            }

            override fun onComplete() { }

            // Errors are only logged, so on failure the recycler view never gets an adapter.
            override fun onError(e: Throwable) {
                Logger.debugThrowable(e)
            }
        })
    }

    /**
     * Prints only this shift, wrapped in a one-item list, with the cash drawer name from the app
     * component's merchant data as the title.
     */
    private fun printShift() {
        val context = requireContext()
        val printer = ReceiptPrinter.createForDefaultPrinter(context)
        val shifts = arrayListOf(shift)
        val cashDrawer = talnorio.getInstance().appComponent.merchantData.cashDrawerInfo
        printer.printCashDrawerShiftsWithTitle(context, shifts, cashDrawer.name, false)
    }

    /**
     * Builds the rows in a fixed order: the opening amount, a type 2 row, one counted row for each
     * transaction group (no sales, sales, refunds, drops, pay-ins, pay-outs), another type 2 row,
     * then closing, net and difference as type 1 rows. Refunds, drops and pay-outs are flagged
     * isNegative, and fields that are not passed take the entry's default values.
     */
    private fun buildSummaryEntries(shift: CashDrawerShiftInfo): ArrayList<CashDrawerShiftSummaryEntry> {
        val entries = arrayListOf<CashDrawerShiftSummaryEntry>()

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.OpeningCashAmount),
            amount = shift.shiftOpeningBalance,
            type = 1))

        entries.add(CashDrawerShiftSummaryEntry(
            type = 2))

        // count is the size of the group and amount is the sum of its amounts, so an empty group
        // gives count 0 and BigDecimal.ZERO.
        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.NoSales),
            count = shift.noSales.size,
            amount = shift.noSales.sumAmounts()))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.Sales),
            count = shift.sales.size,
            amount = shift.sales.sumAmounts()))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.Refunds),
            count = shift.refunds.size,
            amount = shift.refunds.sumAmounts(),
            isNegative = true))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.Drops),
            count = shift.drops.size,
            amount = shift.drops.sumAmounts(),
            isNegative = true))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.PayIns),
            count = shift.payIns.size,
            amount = shift.payIns.sumAmounts()))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.PayOuts),
            count = shift.payOuts.size,
            amount = shift.payOuts.sumAmounts(),
            isNegative = true))

        entries.add(CashDrawerShiftSummaryEntry(
            type = 2))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.ClosingCashAmount),
            amount = shift.shiftClosingBalance,
            type = 1))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.NetCashInDrawer),
            amount = shift.netComputedClosingBal,
            type = 1))

        entries.add(CashDrawerShiftSummaryEntry(
            description = getString(R.string.Difference),
            amount = shift.balDifference,
            type = 1))

        return entries
    }

    private fun ArrayList<CashDrawerTransactionInfo>.sumAmounts(): BigDecimal {
        // Folds from BigDecimal.ZERO with exact decimal addition, for example 10.50 and 4.25 give
        // 14.75, and an empty list gives zero.
        return this.fold(BigDecimal.ZERO, { acc, amt -> acc.add(amt.amount) })
    }

    companion object {
        /**
         * Bundle key written by newInstance and read back by onCreate.
         */
        private const val ARG_SHIFT = "shift_key"

        /**
         * Use this instead of the constructor: it puts the serializable shift under ARG_SHIFT
         * through addArgsOnCreate, which onCreate needs.
         */
        fun newInstance(shift: CashDrawerShiftInfo): CashDrawerSummaryFragment {
            return CashDrawerSummaryFragment().apply {
                addArgsOnCreate {
                    putSerializable(ARG_SHIFT, shift)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
