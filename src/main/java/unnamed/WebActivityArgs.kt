/*
 * Packs a URL and a body into an Intent for WebActivity and reads them back out.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.talnorio.androidclient.ui.common.WebActivity

data class WebActivityArgs @JvmOverloads constructor(val url: String = "", val body: String = ""): IntentProvider {

    /**
     * Both extras are always written, and each is empty when unset.
     */
    override fun createIntent(activity: Context): Intent {
        return Intent(activity, WebActivity::class.java).apply {
            putExtra(EXTRA_URL, url)
            putExtra(EXTRA_BODY, body)
        }
    }

    companion object {

        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_BODY = "extra_body"

        fun fromIntent(intent: Intent): WebActivityArgs {
            // Both extras must be present, because !! throws NullPointerException otherwise, so
            // only intents built by createIntent should be read here.
            val url = intent.getStringExtra(EXTRA_URL)!!
            val body = intent.getStringExtra(EXTRA_BODY)!!

            return WebActivityArgs(
                url = url,
                body = body
            )
        }
    }
}
