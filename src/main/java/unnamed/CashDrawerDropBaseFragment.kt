/*
 * Shows a dialog where the user enters a cash-drawer amount and notes and submits them as a
 * transaction of the subclass's type. submitTransaction must run before the fragment is created,
 * because it queues the shift and transaction into the arguments that onCreate hands to the view
 * model factory. onViewCreated wires the header, fills in the amount from the transaction and
 * keeps loading on until fetchLastShift calls back. It also observes the shift summary text. The
 * keyboard's action button passes the amount and notes to the view model. On success it posts an
 * event with the updated transaction, and the dialog dismisses in every case.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.keyboard.CashDrawerEditText
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus

abstract class CashDrawerDropBaseFragment() : BaseDialogFragment(),
        ViewModelFactoryHelper {
    /**
     * String resource used as the header's centered title.
     */
    abstract val titleRes: Int
    /**
     * Written into the transaction when the user submits.
     */
    abstract val transactionType: CashDrawerTransactionInfo.Type

    /**
     * Sends nothing itself. It queues the shift and transaction into the arguments under the keys
     * the view model reads, so it has to be called before onCreate.
     */
    fun submitTransaction(shift: CashDrawerShiftInfo, transaction: CashDrawerTransactionInfo) {
        addArgsOnCreate {
            putSerializable("transaction_key", transaction)
            putSerializable("shift_key", shift)
        }
    }

    override fun getViewModel(): CashDrawerDropPayBaseViewModel {
        // The cast expects the factory to have built a CashDrawerDropPayBaseViewModel, and any
        // other type throws ClassCastException here.
        return super.getViewModel() as CashDrawerDropPayBaseViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the arguments queued by submitTransaction, so getViewModel can be used from
        // onViewCreated onward.
        setViewModel(createFragmentViewModel(arguments, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.cash_drawer_drop_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navHeader = view.findViewById<NavHeader>(R.id.cash_drawer_drop_nav_header)
        navHeader.setColorScheme(UiEnums.ThemeMode.Light)
        navHeader.setCenterTitleText(getString(titleRes))
        // Closing also removes the custom keyboard attached to the amount field. The safe call
        // skips this when no keyboard is attached.
        navHeader.addLeftImageButton {
            dismiss()
            val editText = view.findViewById<CashDrawerEditText>(R.id.cash_drawer_drop_edit_text)
            editText.keyboard?.remove()
        }

        val editText = view.findViewById<CashDrawerEditText>(R.id.cash_drawer_drop_edit_text)
        editText.setOnActionClickListener(object : KeyboardHelper.OnActionListener {
            override fun onActionClicked(keyboard: KeyboardHelper.Keyboard, actionId: Int) {
                // Loading is not cleared here, because the submit callback dismisses the dialog
                // instead.
                setLoading(true)

                keyboard.remove()

                // The amount is read when the button is clicked, so edits made after the field was
                // filled in are included.
                val amount = view.findViewById<CashDrawerEditText>(R.id.cash_drawer_drop_edit_text).amount
                val notes = view.findViewById<TextInputEditText>(R.id.cash_drawer_drop_notes)

                getViewModel().submitTransaction(
                        amount,
                        transactionType,
                        notes.text.toString()
                ) { success ->
                    Logger.debug("processCashAction - success==" + success)
                    // Only a success posts the event, and it carries the view model's transaction,
                    // which submitTransaction has already updated with amount, notes and type.
                    // dismiss runs on both outcomes.
                    if (success) EventBus.getDefault().post(CashDrawerTransactionEvent(getViewModel().transaction))
                    dismiss()
                };
            }

        })

        // A transaction passed in keeps its amount, while a fresh one with a null amount starts
        // the field at 0.
        val currentAmount = getViewModel().transaction.amount ?: BigDecimal.ZERO
        editText.amount = currentAmount
        // Posting defers the focus request until after the current setup code has finished.
        editText.post {
            editText.requestFocus()
        }

        // Stays on until the fetchLastShift callback turns it off.
        setLoading(true)

        getViewModel().apply {
            // Observed with this fragment as lifecycle owner. The text is set as spannable so any
            // spans in the summary are kept.
            shiftSummary.observe(this@CashDrawerDropBaseFragment, Observer {
                view.findViewById<AppCompatTextView>(R.id.cash_drawer_drop_date_text)
                        .setText(it, TextView.BufferType.SPANNABLE)
            })

            fetchLastShift {
                setLoading(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
