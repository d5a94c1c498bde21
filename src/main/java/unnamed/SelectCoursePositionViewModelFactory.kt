/*
 * Builds SelectCoursePositionViewModel with an argument bundle, using the app instance and
 * Bundle.EMPTY by default.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class SelectCoursePositionViewModelFactory(
    private val application: Application= talnorio.getInstance(),
    private val args: Bundle= Bundle.EMPTY
) : ViewModelProvider.AndroidViewModelFactory(application)
{
    override fun <T : ViewModel?> create(clz: Class<T>): T
    {
        return when(clz)
        {
            // Any other requested class falls to the else branch and throws NotImplementedError;
            // the cast to T is sound only for this branch.
            SelectCoursePositionViewModel:: class.java -> SelectCoursePositionViewModel(args)

            else -> throw NotImplementedError(clz.toString())
        } as T

    }
}
