/*
 * Holds the room name from the ARGS_ROOM bundle entry and the string resource ids of three tab
 * titles.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.R

class TableTabsViewModel(args: Bundle, app: Application) : BundleViewModel(args, app) {

    val roomName: String = args.getString("ARGS_ROOM") as String

    val tabTitles = intArrayOf(
        R.string.All,
        R.string.Available,
        R.string.Seated
    )

    companion object {}
}
