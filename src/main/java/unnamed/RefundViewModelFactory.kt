/*
 * Builds view models that need the refund argument bundle, which the default Android factory
 * cannot pass to a constructor.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class RefundViewModelFactory(private val args: Bundle, private val application: Application = talnorio.getInstance()): ViewModelProvider.AndroidViewModelFactory(application)
{
    override fun <T : ViewModel?> create(clz: Class<T>): T
    {
        // Only RefundUnintegratedViewModel is supported and any other class throws
        // NotImplementedError; the unchecked cast to T holds because the branch matched clz.
        return when(clz)
        {
            RefundUnintegratedViewModel::class.java-> RefundUnintegratedViewModel(args, application)

            else-> throw NotImplementedError(clz.toString())
        } as T
    }
}
