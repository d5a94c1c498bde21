/*
 * Returns the dialog for ending a shift: a CloseShiftBalanceFragment started with the shift when
 * one is given, or a plain CloseShiftFragment when it is null.
 */
package unnamed

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo

class CashDrawerFragmentFactory {
    companion object {
        fun create(shift: CashDrawerShiftInfo?): BaseDialogFragment =
            if (shift != null) {
                CloseShiftBalanceFragment().apply {
                    startWithShift(shift)
                }
            } else {
                CloseShiftFragment()
            }
    }
}
