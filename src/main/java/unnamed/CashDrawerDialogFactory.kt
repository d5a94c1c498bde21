/*
 * Turns a recorded cash drawer transaction into the matching dialog type, already loaded with that
 * transaction and its shift.
 */
package unnamed

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo

class CashDrawerDialogFactory {

    companion object {
        fun create(
            transaction: CashDrawerTransactionInfo,
            shift: CashDrawerShiftInfo
        ): CashDrawerDropBaseFragment {
            // The three pay-out types share PayOutFragment. Drop and PayIn each have their own
            // fragment. Every branch calls submitTransaction on the new fragment before it is
            // returned.
            return when (transaction.transactionType) {
                CashDrawerTransactionInfo.Type.Drop -> DropFragment().apply {
                    submitTransaction(shift, transaction)
                }
                CashDrawerTransactionInfo.Type.PayIn -> PayInFragment().apply {
                    submitTransaction(shift, transaction)
                }
                CashDrawerTransactionInfo.Type.PayOutTips,
                CashDrawerTransactionInfo.Type.PayOutInventory,
                CashDrawerTransactionInfo.Type.PayOutOther -> PayOutFragment().apply {
                    submitTransaction(shift, transaction)
                }
                else -> {
                    // Any other type fails fast, and the transaction's text goes into the
                    // exception message.
                    throw IllegalArgumentException(transaction.toString())
                }
            }
        }
    }
}
