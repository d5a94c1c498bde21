/*
 * Carries a flavor, locale and business type to FirstTimeUserActivity as intent extras and reads
 * them back under the same keys.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity

data class FirstTimeUserArgs2(
        val flavor: String,
        val locale: String,
        val businessType: String
) : IntentProvider {

    companion object {

        /**
         * Every key must be present, since each !! throws a NullPointerException on a missing
         * extra.
         */
        fun fromIntent(intent: Intent) = FirstTimeUserArgs2(intent.getStringExtra("flavor")!!,
                intent.getStringExtra("locale")!!,
                intent.getStringExtra("businessType")!!)
    }

    override fun createIntent(activity: Context): Intent = Intent(activity, FirstTimeUserActivity::class.java).apply {
        putExtra("businessType", businessType)
        putExtra("locale", locale)
        putExtra("flavor", flavor)
    }
}
