/*
 * Helpers used around clocking in. One shows a long snackbar naming the employee who clocked in.
 * The other reduces a Retrofit response to a yes/no check and reports each kind of failure to a
 * callback as an AppException.
 */
@file:JvmName("ClockInHelperKt")

package unnamed

import com.google.android.material.snackbar.Snackbar
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.ui.common.BaseActivity
import retrofit2.Response

fun showClockedInMessage(employee: Employee?, activity: BaseActivity) {
    // A null employee gives an empty name in the formatted message rather than failing.
    val userName: String = employee?.let { it.userName } ?: ""
    val message = String.format(activity.getString(R.string.HasClockedIn), userName)
    ViewUtil.showSnackbar(activity, message,
            Snackbar.LENGTH_LONG)
}

/**
 * Returns true only for a successful HTTP status with a non-null body whose isResponseOK() holds.
 * In every other case the callback runs exactly once and false is returned.
 */
inline fun Response<out BaseResponse>.checkResponseOk(callback: (AppException) -> Unit): Boolean {
    when   {
            !this.isSuccessful ->  callback(AppException("Not successful"))
            else -> {
                val body: BaseResponse? = this.body()
                when {
                    body == null ->  callback(AppException("Body null"))
                    !body.isResponseOK() -> {
                        body.showAlert()
                        callback( AppException("Response not ok"))
                    }
                    else  -> return true
                }
            }
        }
    return false
}
