/*
 * Exposes the order manager's active order LiveData to views, adding no state of its own.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.talnorio

internal class OrderDetailsViewModel : BaseViewModel(talnorio.getInstance()) {
    var orderDetails: LiveData<OrderDetails> = talnorio.getInstance().orderManager.activeOrderData
        private set
}
