/*
 * Base dialog for shift screens. startWithShift queues the shift into the arguments under the
 * shift key, so it must be called before creation.
 */
package unnamed

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo

abstract class CashDrawerShiftBaseFragment : BaseDialogFragment() {
    fun startWithShift(shift: CashDrawerShiftInfo) {
        addArgsOnCreate {
            putSerializable("shift_key", shift)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
