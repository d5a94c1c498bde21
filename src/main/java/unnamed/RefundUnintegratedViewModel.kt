/*
 * Reads the refund amount and payment details from the argument bundle, and turns authorize and
 * cancel taps into calls on the closed-order delegate.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.model.payment.PaymentDetails
import java.math.BigDecimal

class RefundUnintegratedViewModel(args: Bundle, application: Application): BundleViewModel(args, application)
{
    /**
     * This must be assigned before either click handler runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionsHandler: ClosedOrderPageFragment.ClosedOrderDelegate

    /**
     * If the key is missing or holds another type, the cast fails when the view model is
     * constructed.
     */
    val refundAmount: BigDecimal = args.getSerializable("KEY_AMOUNT") as BigDecimal

    val paymentDetails: PaymentDetails = args.getSerializable("KEY_DETAILS") as PaymentDetails


    fun onAuthorizeClick()
    {
        Logger.debug("onClick Authorized")

        actionsHandler.onPaymentRefunded()
    }


    fun onCancelClick()
    {
        Logger.debug("onClick Cancel")

        actionsHandler.cancelRefund()
    }
}
