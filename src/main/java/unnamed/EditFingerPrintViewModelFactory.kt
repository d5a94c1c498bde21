/*
 * Builds EditFingerPrintViewModel from the given arguments bundle and throws NotImplementedError
 * for any other requested class.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class EditFingerPrintViewModelFactory(
        private val args: Bundle
) : ViewModelProvider.AndroidViewModelFactory(talnorio.getInstance()) {
    override fun <T : ViewModel> create(clz: Class<T>): T = when (clz) {
        EditFingerPrintViewModel::class.java -> EditFingerPrintViewModel(args) as T
        else -> throw NotImplementedError("$clz")
    }
}
