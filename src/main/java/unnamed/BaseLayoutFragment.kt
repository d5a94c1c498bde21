package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel

abstract class BaseLayoutFragment : BaseFragment() {

    abstract fun getLayoutResId(): Int

    /**
     * The view model set with setViewModel; subclasses narrow it to their own type.
     */
    open val viewModel: AndroidViewModel
        get() = getViewModel15() as AndroidViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot stays false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }
}
