/*
 * Lets the user edit a list of rooms kept in a RoomEditViewModel and shown through
 * AddRoomsAdapter. Clicking a room or the add row marks the model as changed and opens a
 * NewRoomDialogFragment with a position and, for an existing room, that room. saveRoom and
 * deleteRoom change the view model and then resubmit the list to the adapter. Cancel asks for
 * confirmation only when there are unsaved changes, and save refreshes the host activity's tables
 * before navigating back.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomViewData
import kotlinx.android.synthetic.main.table_edit_rooms_fragment.*

class EditRoomsFragment : BaseRoomsFragment(), AlertDialogs.ConfirmationListener {
  override fun getViewModel(): RoomEditViewModel = super.getViewModel() as RoomEditViewModel
  override fun createRoomsAdapter(): RoomListAdapter = AddRoomsAdapter(itemClickCallback)

  // index -1 means the "add room" entry was clicked
  private val itemClickCallback = { index: Int ->
    viewModel.setHasChanges(true)
    if (index == -1) {
      addRoom()
    } else {
      editRoomAt(index)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.table_edit_rooms_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    table_rooms_fragment_edit_cancel.setOnClickListener {
      // Unsaved changes open a confirmation dialog with this fragment as its listener; with no
      // changes the screen closes at once.
      viewModel.whenChanged(
        onNewChanges = { AlertDialogs.showUnsavedChangesDialog(this) },
        onNoChanges = { onDiscardRequested() })
    }
    table_rooms_fragment_edit_save.setOnClickListener { onSaveRequested() }
  }

  override fun observeRooms(roomsAdapter: RoomListAdapter) {
    viewModel.editableRooms.observe(viewLifecycleOwner, Observer { updateAdapter() })
  }

  override fun createViewModel(): RoomsViewModel {
    return ViewModelProviders.of(this).get(RoomEditViewModel::class.java)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onSaveRequested() {
    setLoading(true)
    // After saving, the host activity reloads its tables and the fragment leaves through back
    // navigation; the cast fails if the activity is not a TableRefresher.
    viewModel.save {
      (activity as TableRefresher).refreshTables()
      onDiscardRequested()
    }
  }

  override fun onDiscardRequested() {
    activity?.onBackPressed()
  }

  override fun onCancelRequested() {
    // nothing to do
  }

  override fun onDeleteRequested() {
  }

  fun saveRoom(index: Int, room: RoomViewData) {
    // An index equal to the editable list's size is the one addRoom passes, so the room is
    // appended; any other index replaces an entry. With 4 rooms, index 4 adds and index 2 updates.
    if (index == viewModel.editableRooms.value?.size) {
      viewModel.addRoom(room)
      updateAdapter()
    } else {
      viewModel.updateRoom(index, room)
    }
    updateAdapter()
  }

  fun deleteRoom(index: Int) {
    viewModel.delete(index)
    updateAdapter()
  }

  override fun onDeleteCancelRequested() {
  }

  // Only entries with a non-null newObj are listed, and the adapter receives each one's clone()
  // result.
  private fun updateAdapter() {
    (table_rooms_fragment_recycler.adapter as RoomListAdapter).submitList(viewModel.editableRooms.value?.filter { it.newObj != null }?.map { it.newObj!!.clone() })
  }

  private fun editRoomAt(index: Int) {
    // The index counts only entries with a non-null newObj, the same filtered list updateAdapter
    // shows, so positions in the adapter match.
    val room = viewModel.editableRooms.value!!.filter { it.newObj != null }[index].newObj
    showRoomDialog(index, room)
  }

  private fun addRoom() {
    showRoomDialog(viewModel.editableRooms.value!!.size, null)
  }

  private fun showRoomDialog(index: Int, room: RoomViewData?) {
    NewRoomDialogFragment().applyArgs {
      // A new room is sent with no ARGS_ROOM and a position equal to the list size.
      putInt("ARGS_POS", index)
      room?.let { putSerializable("ARGS_ROOM", it) }
    }.apply {
      setTargetFragment(this@EditRoomsFragment, 0)
    }.show(fragmentManager!!, NewRoomDialogFragment::class.java.simpleName)
  }

  override fun getRecyclerBackground(): Int {
    return R.drawable.rooms_edit_back_grid
  }

  companion object {
    fun newInstance(target: Fragment): EditRoomsFragment {
      return EditRoomsFragment().apply {
        setTargetFragment(target, 0)
      }
    }
  }
}
