/*
 * Sets up the shared drop form as a PayIn transaction with the PayIn title. Everything else comes
 * from CashDrawerDropBaseFragment.
 */
package unnamed

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo

class PayInFragment : CashDrawerDropBaseFragment() {

    override val transactionType: CashDrawerTransactionInfo.Type
        get() = CashDrawerTransactionInfo.Type.PayIn

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val titleRes: Int
        get() = R.string.PayIn
}
