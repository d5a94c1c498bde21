/*
 * Lists the rooms held by the activity-scoped RoomsViewModel and lets the user open a room, edit
 * the rooms, refresh the list or start an order. It overrides hooks of BaseRoomsFragment for the
 * view model, the row adapter and the background. Row clicks go through roomClickCallback, which
 * looks up the room by position in liveRooms. Data is refreshed on each resume unless a load is
 * already running.
 */
package unnamed

import com.talnorio.androidclient.R.id as Id
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomViewData

class RoomsFragment : BaseRoomsFragment() {

    private val roomClickCallback = fun(roomPosition: Int) {
        // Expects liveRooms to hold a list whose indices match the adapter positions. A null value
        // throws here.
        val rooms = tableViewModel.liveRooms.value!!
        val roomName = rooms[roomPosition].name
        val newFragment = RoomFragment.newInstance(roomName)
        (activity as FragmentNavigationController).navigateTo(newFragment)
    }

    override fun createViewModel(): RoomsViewModel {
        // Scoped to the activity, so the same RoomsViewModel instance is returned to any fragment
        // of that activity that requests it.
        return ViewModelProviders.of(activity!!).get(RoomsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.table_rooms_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Comparing with true means a null loading value still triggers a refresh. Here
        // refreshData gets the argument 1, while the refresh button calls it with no argument.
        if (tableViewModel.loading.value != true) {
            tableViewModel.refreshData(1)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupEditButton()
        setupRefreshButton()
        setupStartOrderButton()
    }

    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(Id.table_rooms_fragment_toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setupEditButton() {
        // make the edit button visible if local user is a store admin
        if (!tableViewModel.isStoreAdmin()) return
        requireView().findViewById<AppCompatImageButton>(Id.table_rooms_fragment_edit_button).apply {
            this.visible()
            setOnClickListener {
                val newFragment = EditRoomsFragment.newInstance(this@RoomsFragment)
                (activity as FragmentNavigationController).navigateTo(newFragment)
            }
        }
    }

    private fun setupStartOrderButton() {
        requireView()
            .findViewById<AppCompatImageButton>(Id.table_rooms_fragment_start_order_button)
            .setOnClickListener {
            TableOrderDialogFragment.newInstance().show(fragmentManager!!)
        }
    }

    private fun setupRefreshButton() {
        requireView().findViewById<AppCompatImageButton>(Id.table_rooms_fragment_refresh_button).also {
            it.setOnClickListener { tableViewModel.refreshData() }
        }
    }

    override fun createRoomsAdapter(): RoomListAdapter {
        return RoomListAdapter(roomClickCallback)
    }

    override fun getRecyclerBackground(): Int = R.drawable.rooms_back_grid

}
