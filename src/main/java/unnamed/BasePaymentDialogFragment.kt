/*
 * Creates a fragment-scoped view model of the class each subclass names, then gives it the hosting
 * context as its checkout listener.
 */
package unnamed

import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders

import kotlin.reflect.KClass

abstract class BasePaymentDialogFragment : CheckoutFragment()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setViewModel(ViewModelProviders.of(this).get(getViewModelClass().java))
        // the hosting activity acts as the payment delegate
        (viewModel as BasePaymentViewModel).setDelegate(context as CheckoutFragment.CheckoutListener)
    }

    /**
     * The class returned here must extend BasePaymentViewModel, or the cast in onCreate throws.
     */
    abstract fun getViewModelClass(): KClass<out AndroidViewModel>
}
