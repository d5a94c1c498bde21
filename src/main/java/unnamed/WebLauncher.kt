/*
 * Opens WebActivity from the given activity with a body and an empty URL.
 */
package unnamed

import com.talnorio.androidclient.ui.common.BaseActivity

interface WebLauncher {

    val activity: BaseActivity

    fun open(body: String) {
        WebActivityArgs(body = body).launch(activity)
    }
}
