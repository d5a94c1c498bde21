/*
 * Carries flavor, locale and business type into the first-time-user activity as intent extras, and
 * reads them back out with fromIntent.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.talnorio.androidclient.ui.FirstTimeUserActivity

data class FirstTimeUserArgs(val flavor: String, val locale: String, val businessType: String) : IntentProvider {
    companion object {
        fun fromIntent(intent: Intent): FirstTimeUserArgs {
            // These keys must match the ones written in createIntent; the order of the three puts
            // doesn't matter.
            return FirstTimeUserArgs(intent.getStringExtra("flavor"),
                    intent.getStringExtra("locale"),
                    intent.getStringExtra("businessType"))
        }
    }

    override fun createIntent(activity: Context): Intent {
        return Intent(activity, FirstTimeUserActivity::class.java).apply {
            putExtra("businessType", businessType)
            putExtra("locale", locale)
            putExtra("flavor", flavor)
        }
    }
}
