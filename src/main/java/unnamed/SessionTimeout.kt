/*
 * Runs an inactivity logout timer on the main thread. reset restarts a single delayed callback
 * whose length comes from the merchant's timeout in seconds, and stop cancels it. If the delay
 * ends while the app is in the background, the logout is deferred by setting a flag. The next
 * reset then logs out at once instead of starting the timer again.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.utilities.AppLifecycleObserver
import java.util.concurrent.TimeUnit

object SessionTimeout {

    private var timeoutPending = false

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A single lazily created Runnable, so that removeCallbacks in stop matches the instance that
     * postDelayed scheduled.
     */
    private val onTimeoutRunnable: Runnable by lazy { Runnable { onTimeout() } }

    fun stop() {
        Logger.debug("Removed timeout callbacks")
        handler.removeCallbacks(onTimeoutRunnable)
    }

    fun reset() {
        val timeoutMillis = getTimeoutMillis()
        val employee = talnorio.getInstance()?.appComponent?.currentEmployee

        // With no current employee, or a timeout of 0 seconds, no timer is scheduled.
        if (employee == null || timeoutMillis == 0L) {
            Logger.debug("Timeout - User is Null!!!")
            return
        }

        if (timeoutPending) {
            executeTimeoutAction()
            return
        }

        // Cancels any earlier callback first, so only one timeout is ever pending.
        stop()

        handler.postDelayed(onTimeoutRunnable, timeoutMillis)
    }

    private fun onTimeout() {
        Logger.debug("Timeout")

        if (AppLifecycleObserver.isInForeground) {
            executeTimeoutAction()
        } else {
            // Deferred until the app returns to the foreground
            Logger.debug("Currently in Background, timeout when we go into foreground.")
            timeoutPending = true
        }
    }

    private fun executeTimeoutAction() {
        Logger.debug("Execute timeout action")
        PinLogout.logout(talnorio.getInstance().currentActivity, false)
        // The pending flag is cleared only after the logout call returns.
        timeoutPending = false
    }

    private fun getTimeoutMillis(): Long {
        // Converts seconds to milliseconds: 300 seconds becomes 300000.
        return TimeUnit.SECONDS.toMillis(talnorio.getInstance().appComponent.merchantData.timeoutInSeconds)
    }
}
