/*
 * Ends the session in a fixed order. It records a session event stamped with the current epoch
 * seconds, notifies the CFD layer, starts the PIN screen in a cleared task, and then finishes the
 * current activity stack with finishAffinity.
 */
package unnamed

import android.content.Intent
import com.talnorio.androidclient.model.cfd.CFDFactory
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity
import com.talnorio.androidclient.ui.common.BaseActivity

/**
 * Logs out and returns to the PIN login screen
 */
object PinLogout {

    @JvmStatic
    fun logout(activity: BaseActivity, requireClockin: Boolean) {
        Logger.debug("Do pin logout")
        val secondsNow = DateFormats.timeIntervalSince1970()
        AuthenticationApi.recordUserSession(secondsNow, false, null)
        CFDFactory.CFD().onLogout()
        // The next screen is requested before finishAffinity runs, so the old activities close
        // only after a destination exists.
        startPinLogin(activity, requireClockin)
        activity.finishAffinity()
    }

    private fun startPinLogin(activity: BaseActivity, requireClockin: Boolean) {
        val intent = Intent(activity, PinLoginActivity::class.java)
        intent.putExtra("require_clockin_key", requireClockin)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

}
