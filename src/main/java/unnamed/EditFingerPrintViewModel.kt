/*
 * Runs fingerprint enrollment through the terminal's default state for the employee id read from
 * its arguments. Each progress value goes to resultLiveData, which the fragment observes.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity

class EditFingerPrintViewModel(args: Bundle) : BundleViewModel(args, talnorio.getInstance()) {

    /**
     * Bundle.getLong gives 0 when the key is missing.
     */
    private val employeeId: Long = args.getLong("ARGS_EMPLOYEE_ID")
    val resultLiveData: LiveData<Int> = MutableLiveData()

    fun startEnrollment(activity: BaseActivity, onErrorHandler: (AppException) -> Unit) {
        talnorio.getInstance().getTerminalFeature().getDefaultState().authenticate(activity, employeeId, {
            (resultLiveData as MutableLiveData<Int>).value = it
        }, object : ResultCallback<String, Exception> {

        })
    }

    fun cancel() {
        talnorio.getInstance().getTerminalFeature().getDefaultState().cancel()
    }
}
