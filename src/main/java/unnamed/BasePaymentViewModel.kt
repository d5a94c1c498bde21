/*
 * Holds the checkout listener payment view models report to; setDelegate must run before a
 * subclass reads paymentDelegate, or lateinit throws.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel

abstract class BasePaymentViewModel(app: Application) : AndroidViewModel(app)
{
    protected lateinit var paymentDelegate: CheckoutFragment.CheckoutListener

    fun setDelegate(delegate: CheckoutFragment.CheckoutListener)
    {
        paymentDelegate = delegate
    }
}
