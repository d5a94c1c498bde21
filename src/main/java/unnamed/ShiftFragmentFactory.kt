/*
 * Returns a ShiftOpeningBalanceFragment when the shift info is null; otherwise it returns a
 * CashDrawerShiftFragment started with that shift through startWithShift.
 */
package unnamed

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo

class ShiftFragmentFactory {
    companion object {
        fun createFragment(shiftInfo: CashDrawerShiftInfo?): CashDrawerOpenShiftDialog {
            return if (shiftInfo == null)
                ShiftOpeningBalanceFragment()
            else CashDrawerShiftFragment().apply {
                startWithShift(shiftInfo)
            }
        }
    }
}
