/*
 * Clears the merchant ShowFTUE flag when constructed. Builds the seven onboarding image URLs from
 * flavor, locale, business type and the current orientation.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.model.merchant.SettingsFlags
import com.talnorio.androidclient.talnorio

class FirstTimeUserViewModel2(app: Application) : AndroidViewModel(app) {

    companion object {}

    init {
        talnorio.getInstance().appComponent.merchantData.settingsFlagManager.merchant.setValue(SettingsFlags.ShowFTUE, false)
    }

    fun buildImageUrls(args: FirstTimeUserArgs2): Array<String> {
        val strings = Array(7) { i: Int -> "" }
        for(i in 1..7){
            val orientationName = DeviceInfo.getOrientationName(getApplication())
            // Strips a trailing "Na" and then a trailing "Eu", so "retailEu" becomes "retail".
            // Values without either suffix stay unchanged.
            val flavor = args.flavor.removeSuffix("Na").removeSuffix("Eu")

            // For i = 3 the path ends in step_03.png. The result is stored at index i - 1 after it
            // passes through ServerEnvironment.hostFor.
            val imageUrl = ServerEnvironment.hostFor(getApplication(), "https://assets.example/android/%s/FTUE/%s/%s/%s/step_0%d.png".format(
                    flavor, args.locale, args.businessType, orientationName, i))

                strings[i-1]  = imageUrl
        }

        return strings
    }
}
