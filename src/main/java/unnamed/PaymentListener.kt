package unnamed

import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway
import com.talnorio.androidclient.ui.presentation.CustomerDisplay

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

    /** Shows a caption and a formatted amount, such as a refund total. */
    fun showAmount(title: String, amount: String)

    /** Adds a caption and a formatted amount as one line, such as the amount paid. */
    fun showLine(title: String, amount: String)

    /** Shows the merchant's splash image, cached in the app's files. */
    fun showSplash()

    fun clearSplash()

    companion object {
        /** The customer-facing display on a second screen. */
        fun getDefault(): PaymentListener = CustomerDisplay()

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

                override fun showAmount(title: String, amount: String) {}

                override fun showLine(title: String, amount: String) {}

                override fun showSplash() {}

                override fun clearSplash() {}
            }
        }
    }
}
