/*
 * Shows a dialog for naming, renaming or deleting a room, then hands the result back to the target
 * fragment, which must be an EditRoomsFragment. onCreate builds the view model from the fragment
 * arguments, so the room and its list position are read from there and survive recreation.
 * onViewCreated fills the views from that room. Both save and delete report viewModel.roomPosition
 * back to the target, together with the room when saving.
 */
package unnamed

import com.talnorio.androidclient.R.id as Id
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R

class NewRoomDialogFragment : DialogFragment() {

    private lateinit var viewModel: NewRoomViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be set before the fragment is created, because the factory passes
        // them to NewRoomViewModel, which reads the room and position from them.
        val factory = RoomViewModelFactory(arguments!!)
        viewModel = ViewModelProviders.of(this, factory).get(NewRoomViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.room_new_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(Id.room_new_cancel_button).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(Id.room_new_save_button).setOnClickListener {
            saveRoomName()
        }

        requireView().findViewById<AppCompatButton>(Id.room_new_delete_button).apply {
            // An empty name marks a room that has not been created yet, so there is nothing to
            // delete.
            if (viewModel.room.name.isEmpty()) {
                this.gone()
            } else {
                this.visible()
            }
            setOnClickListener { confirmDelete() }
        }

        requireView().findViewById<TextInputEditText>(Id.room_new_name_edittext).apply {
            setText(viewModel.room.name)
            // Puts the cursor after the existing name, for example after the 7th character for
            // "Terrace".
            setSelection(text.toString().length)
        }
    }

    private fun confirmDelete() {
        AlertDialogs.showDefaultDeleteDialog(object: AlertDialogs.ConfirmationListener {
            override fun onDeleteRequested() {
                dismiss()
                Logger.debug("NewRoomDialogFragment: Clicked delete with new name: ${viewModel.room.name}")
                // This cast throws if the caller set no EditRoomsFragment as the target.
                val fragment = targetFragment as EditRoomsFragment
                fragment.deleteRoom(viewModel.roomPosition)
            }

            // not used
            override fun onSaveRequested() {}
            override fun onDiscardRequested() {}
            override fun onCancelRequested() {}
            override fun onDeleteCancelRequested() {}
        })
    }

    private fun saveRoomName() {
        requireView().findViewById<TextInputEditText>(Id.room_new_name_edittext).apply {
            val newName = text.toString()

            Logger.debug("NewRoomDialogFragment: Clicked save with new name: $newName")
            // An empty entry closes the dialog without calling back, so the room keeps its
            // previous name.
            if (newName.isEmpty()) {
                dismiss()
                return
            }

            // Writes into the view model's room object, which is the object passed to saveRoom
            // below.
            viewModel.room.name = newName
        }

        val fragment = targetFragment as EditRoomsFragment
        fragment.saveRoom(viewModel.roomPosition, viewModel.room)
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context!!, R.style.AppDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
