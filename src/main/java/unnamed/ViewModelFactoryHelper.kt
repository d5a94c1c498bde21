/*
 * Chooses the view model for a drop-style fragment by whether a bundle is given, and scopes it to
 * that fragment.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.talnorio

interface ViewModelFactoryHelper {

    // Without arguments the observer view model is used, otherwise the summary view model
    fun createFragmentViewModel(
        bundle: Bundle?,
        fragment: CashDrawerDropBaseFragment
    ): CashDrawerDropPayBaseViewModel {
        val vmClass = when (bundle) {
            null -> ShiftInfoObserverViewModel::class.java
            else -> ShiftSummaryViewModel::class.java
        }
        // When there are no arguments, the factory receives Bundle.EMPTY rather than null.
        val args = bundle ?: Bundle.EMPTY
        return ViewModelProviders.of(fragment, CashDrawerViewModelFactory(talnorio.getInstance(), args)).get(vmClass)
    }
}
