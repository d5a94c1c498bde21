package unnamed

import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway

interface PaymentListener {
    /**
     * Marker interface with no members; registerHandler accepts any implementer.
     */
    interface PaymentHandler

    fun onOrderReady(order: OrderDetails?)

    /**
     * Only this method has a default body, so implementers may ignore status changes.
     */
    fun transactionStatusChanged(newStatus: PaymentGateway.TransactionStatus?, message: String?) {}

    fun showAlert(title: String, description: String)

    fun onPaymentStarted()

    fun onPaymentCancelled()

    fun onPaymentApproved()

    fun onPaymentDeclined()

    fun registerHandler(handler: PaymentHandler)

    /** The employee signed out of the terminal. */
    fun onLogout()

    companion object {
        /**
         * Returns a listener that ignores every event.
         */
        fun createListener(): PaymentListener {
            // transactionStatusChanged keeps the interface's empty default body here.
            return object : PaymentListener {
                override fun showAlert(title: String, description: String) {}

                override fun onPaymentStarted() {}

                override fun onPaymentCancelled() {}

                override fun onPaymentApproved() {}

                override fun onPaymentDeclined() {}

                override fun onOrderReady(order: OrderDetails?) {}

                override fun registerHandler(handler: PaymentHandler) {}

                override fun onLogout() {}
            }
        }
    }
}
