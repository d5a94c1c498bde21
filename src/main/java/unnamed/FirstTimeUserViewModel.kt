/*
 * Builds first-time-user step image URLs from the args and the device orientation, and clears the
 * ShowFTUE settings flag as soon as it is created.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.model.merchant.SettingsFlags
import com.talnorio.androidclient.talnorio

class FirstTimeUserViewModel(app: Application): AndroidViewModel(app) {
    private val stepCount: Int

    init {
        // Portrait has 7 steps and landscape 6; with 7, the URLs run from step_01 to step_07 and
        // page 6 is the last.
        stepCount = if (DeviceInfo.isPortrait(app)) 7 else 6
        talnorio.getInstance().appComponent.merchantData.settingsFlagManager.merchant.setValue(SettingsFlags.ShowFTUE, false)
    }

    fun buildStepUrls(args: FirstTimeUserArgs) = Array(stepCount, {
        String.format("https://assets.example/android/%s/FTUE/%s/%s/%s/step_0%d.png",
                args.flavor, args.locale, args.businessType, DeviceInfo.getOrientationName(getApplication()), it + 1)
    })

    fun isLastStep(pageNumber: Int): Boolean {
        return pageNumber == stepCount - 1
    }

    companion object
}
