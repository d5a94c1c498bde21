/*
 * Inflates the page's layout, then, once the view exists, configures its list and starts
 * observing, all against the view model owned by the parent StockTakeFragment.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A page of a StockTakeFragment that lists products; it works on the host's view model.
 */
abstract class BaseStockTakeFragment : BaseFragment() {

    abstract val recyclerId: Int

    abstract val layoutId: Int

    /**
     * Looked up again on every access; the cast throws unless the page sits inside a
     * StockTakeFragment.
     */
    val viewModel: StockCountViewModel
        get() = (parentFragment as StockTakeFragment).viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler is set up first, so observers can rely on it being configured.
        view.findViewById<RecyclerView>(recyclerId).setupRecycler()
        observeViewModel()
    }

    abstract fun observeViewModel()

    abstract fun RecyclerView.setupRecycler()
}
