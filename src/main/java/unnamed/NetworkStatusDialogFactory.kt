/*
 * Maps an offline-queue connection state to the status dialog to show. Connected gets the online
 * fragment, while Warning and Disconnected share one fragment type that differs only by its
 * argument.
 */
package unnamed

import unnamed.OfflineQueueManager.ConnectionState

class NetworkStatusDialogFactory {
    companion object {
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun create(queueStatus: ConnectionState): NetworkStatusDialog = when (queueStatus) {
            ConnectionState.Connected -> OnlineStatusFragment()
            // Warning passes 0 and Disconnected passes 1.
            ConnectionState.Warning -> NetworkStatusFragment.newInstance(0)
            ConnectionState.Disconnected -> NetworkStatusFragment.newInstance(1)
            // Corrupted has no dialog, so callers get an IllegalStateException naming the state.
            ConnectionState.Corrupted -> throw IllegalStateException("Current state $queueStatus")
        }
    }
}
