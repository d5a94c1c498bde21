package unnamed

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.SpanningGridLayoutManager

/**
 * Base class for rooms fragments. Subclasses provide the view model, the adapter and the
 * recycler background, and may change how the rooms are observed.
 */
abstract class BaseRoomsFragment : BaseFragment() {

    /**
     * Returns the same instance as getTableViewModel.
     */
    override fun getViewModel(): Any = tableViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so the view model exists before the recycler observes it. The
        // cast throws if the RoomsViewModel is not an AndroidViewModel.
        setViewModel(createViewModel() as AndroidViewModel)
    }

    /**
     * Helper method to retrieve the viewmodel of this fragment. This one is already casted to [RoomsViewModel]
     */
    val tableViewModel get() = super.getViewModel() as RoomsViewModel

    /**
     * Background resource for the rooms recycler.
     */
    @DrawableRes
    abstract fun getRecyclerBackground(): Int

    /**
     * Create the adapter for the rooms recyclerview.
     */
    abstract fun createRoomsAdapter(): RoomListAdapter

    /**
     * Creates the viewmodel of this fragment; it is set in [onCreate].
     */
    abstract fun createViewModel(): RoomsViewModel

    /**
     * Observes the rooms of the viewmodel and submits them to the adapter. Subclasses may override this.
     */
    protected open fun observeRooms(roomsAdapter: RoomListAdapter) {
        // The owner is the fragment's view lifecycle, so this observer is removed when the view
        // is destroyed.
        tableViewModel.liveRooms.observe(viewLifecycleOwner) { roomsAdapter.submitList(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRoomsRecycler()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Setup the rooms recyclerview including its content adapter.
     */
    private fun setupRoomsRecycler() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.table_rooms_fragment_recycler)
        recycler.setBackgroundResource(getRecyclerBackground())
        val numColumns = recycler.resources.getInteger(R.integer.menu_columns)

        recycler.addItemDecoration(GridSpacingItemDecoration(recycler.context!!, numColumns, R.dimen.rooms_items_divider))
        recycler.layoutManager = object : SpanningGridLayoutManager(recycler.context, numColumns) {
            // Item height as a fraction of the longer available side per column: 0.85 in portrait,
            // 0.70 in landscape.
            private val ASPECT_RATIO = if (DeviceInfo.isPortrait(recycler.context)) 0.85 else 0.70

            override fun applySpanSize(params: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
                // -1 means not yet computed. After the first item, every item reuses the cached
                // height. For example, a 1080×1920 area with 3 columns and ratio 0.85 gives
                // round(1920 × 0.85 / 3) = 544.
                if (cachedItemHeight == -1) {
                    cachedItemHeight = Math.round((Math.max(availableWidth, availableHeight) * ASPECT_RATIO / spanCount).toFloat())
                    params.height = cachedItemHeight
                } else {
                    params.height = cachedItemHeight
                }
                return params
            }
        }
        val adapter = createRoomsAdapter()
        // Observation starts before the adapter is attached.
        observeRooms(adapter)
        recycler.adapter = adapter
    }

}
