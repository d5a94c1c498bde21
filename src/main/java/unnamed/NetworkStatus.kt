/*
 * Reports whether the active network is connected or connecting. Returns false when there is no
 * active network or the connectivity service is not a ConnectivityManager.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

class NetworkStatus {
    companion object {
        fun isConnected(application: Application): Boolean {
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE)

            return if (cm is ConnectivityManager) {
                return cm.activeNetworkInfo?.isConnectedOrConnecting == true
            } else {
                false
            }
        }
    }

}
