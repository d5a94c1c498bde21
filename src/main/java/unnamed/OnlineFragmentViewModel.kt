/*
 * Reads the last sync time once, at creation, and throws if the offline queue manager has none.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.talnorio
import java.util.Date

class OnlineFragmentViewModel(app: Application) : AndroidViewModel(app) {

    val date: Date = talnorio.getInstance().offlineQueueManager.lastSyncTime ?: throw IllegalStateException("Must have date when online")
}
