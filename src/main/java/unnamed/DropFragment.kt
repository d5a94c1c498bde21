/*
 * Sets up the shared drop form as a Drop transaction with the Drop title. Everything else comes
 * from CashDrawerDropBaseFragment.
 */
package unnamed

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo

class DropFragment : CashDrawerDropBaseFragment() {

    override val transactionType: CashDrawerTransactionInfo.Type
        get() = CashDrawerTransactionInfo.Type.Drop

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val titleRes: Int
        get() = R.string.Drop
}
