package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel

abstract class BasePaymentViewModel(app: Application) : AndroidViewModel(app)
{
    /**
     * Reading this before setDelegate throws UninitializedPropertyAccessException.
     */
    protected lateinit var paymentDelegate: CheckoutFragment.PaymentFragmentDelegate

    fun setDelegate(delegate: CheckoutFragment.PaymentFragmentDelegate)
    {
        paymentDelegate = delegate
    }
}
