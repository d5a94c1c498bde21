package unnamed

import android.app.Activity
import androidx.annotation.StringRes

fun Activity.showSnackbar(@StringRes resId: Int) = ViewUtil.showSnackbar(this, resId)

fun Activity.showSnackbar(message: String) = ViewUtil.showSnackbar(this, message)

fun <T> Pair<T, T>.swap() = Pair(second, first)

/**
 * Logs the exception of a failed result; a success is left alone.
 */
fun <T> Result<T>.reportFailure() {
    exceptionOrNull()?.let { Logger.debugThrowable(it) }
}
