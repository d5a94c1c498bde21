/*
 * Builds view models whose constructors need an argument Bundle, passing the stored args into each
 * class this factory knows how to build.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class ArgsViewModelFactory @JvmOverloads constructor(private val args: Bundle, private val app: Application = talnorio.getInstance()) : ViewModelProvider.AndroidViewModelFactory(app) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clz: Class<T>): T {

        // Only CommonLIstChooserFragmentViewModel is supported; any other requested class throws
        // NotImplementedError naming that class.
        return when (clz) {
            CommonLIstChooserFragmentViewModel::class.java -> CommonLIstChooserFragmentViewModel(args) as T
            else -> throw NotImplementedError(clz.toString())
        }
    }
}
