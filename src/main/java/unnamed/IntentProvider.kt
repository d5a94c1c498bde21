/*
 * Implementers supply only createIntent; the two default launch methods start that intent either
 * plainly or for a result under the given request code.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.talnorio.androidclient.ui.common.BaseActivity

interface IntentProvider {
    fun createIntent(context: Context): Intent

    fun launch(activity: Context) {
        activity.startActivity(createIntent(activity))
    }

    fun launch(activity: BaseActivity, requestCode: Int) {
        activity.startActivityForResult(createIntent(activity), requestCode)
    }
}
