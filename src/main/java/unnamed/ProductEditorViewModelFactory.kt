/*
 * Builds one of three editor view models from the same argument bundle and application, choosing
 * by the requested class; any other class throws IllegalArgumentException.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

/**
 * When no application is passed, the app-wide talnorio instance is used.
 */
class ProductEditorViewModelFactory constructor(
    private val args : Bundle,
    private val application: Application = talnorio.getInstance()
) : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(clz: Class<T>): T {
        // Matches the requested class exactly, so a subclass of these view models falls to the
        // else branch.
        return when(clz){
            ProductEditorViewModel::class.java -> ProductEditorViewModel(args, application) as? T ?: throw IllegalArgumentException()
            DiscountEditViewModel::class.java -> DiscountEditViewModel(args, application) as? T ?: throw IllegalArgumentException()
            GiftCardEditViewModel::class.java -> GiftCardEditViewModel(args, application) as? T ?: throw IllegalArgumentException()
            else -> throw IllegalArgumentException(clz.toString())
        }
    }
}
