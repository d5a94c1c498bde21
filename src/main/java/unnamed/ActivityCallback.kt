/*
 * A cancellable task that runs on a BaseActivity and reports to a ResultCallback.
 */
package unnamed

import com.talnorio.androidclient.ui.common.BaseActivity

interface ActivityCallback<T, E : Exception> {
    abstract fun run(activity: BaseActivity, callback: ResultCallback<T, E>)
    abstract fun cancel()
}
