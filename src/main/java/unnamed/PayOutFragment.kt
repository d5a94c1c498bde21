/*
 * Sets up the shared drop form for pay-outs with its own layout, in which three radio buttons pick
 * the pay-out type. A click sets selectedType, which starts as tips. Observing that live data then
 * checks only the matching button, so the live data keeps the buttons in step. transactionType
 * reads the current selection.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo
import com.talnorio.androidclient.ui.common.BaseActivity

class PayOutFragment : CashDrawerDropBaseFragment() {

    /**
     * Never null, because it is seeded with PayOutTips, and transactionType relies on this through
     * !!.
     */
    val selectedType =
        MutableLiveData<CashDrawerTransactionInfo.Type>().apply { value = CashDrawerTransactionInfo.Type.PayOutTips }

    override val transactionType: CashDrawerTransactionInfo.Type
        get() = selectedType.value!!

    /**
     * Replaces the base layout with the pay-out one, which must hold the three button ids and the
     * notes layout that this class looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cash_drawer_pay_out_fragment, container, false)
    }

    /**
     * Looked up on each use, which must come after the view exists.
     */
    private val buttonPairs: Array<Pair<RadioButton, CashDrawerTransactionInfo.Type>>
        get() = arrayOf(
            requireView().findViewById<RadioButton>(R.id.cash_drawer_payout_button_inventory) to CashDrawerTransactionInfo.Type.PayOutInventory,
            requireView().findViewById<RadioButton>(R.id.cash_drawer_payout_button_other) to CashDrawerTransactionInfo.Type.PayOutOther,
            requireView().findViewById<RadioButton>(R.id.cash_drawer_payout_button_tips) to CashDrawerTransactionInfo.Type.PayOutTips
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (pair in buttonPairs) {
            pair.first.setOnClickListener(PayOutButtonClickListener(pair, this))
        }

        // Tied to viewLifecycleOwner, so a recreated view gets a new observer, and the current
        // value is replayed to it.
        selectedType.observe(viewLifecycleOwner, Observer { type ->
            for (pair in buttonPairs) {
                pair.first.isChecked = pair.second == type
            }
            Logger.debug("Clicked CashDrawerTransactionInfo.Type $type")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val titleRes: Int
        get() = R.string.PayOut

    class PayOutButtonClickListener(
        private val pair: Pair<RadioButton, CashDrawerTransactionInfo.Type>,
        private val fragment: PayOutFragment
    ) : View.OnClickListener {
        /**
         * Besides recording the type, this takes focus off the notes field and hides the soft
         * keyboard. The context must be a BaseActivity, or the cast throws.
         */
        override fun onClick(v: View) {
            fragment.selectedType.value = pair.second
            fragment.requireView().findViewById<TextInputLayout>(R.id.cash_drawer_drop_notes_layout).clearFocus()

            (fragment.context as BaseActivity).hideSoftKeyboard()
        }
    }
}
