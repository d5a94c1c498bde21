/*
 * Edits the table copy held by a TableEditViewModel, built from the dialog's arguments, and hands
 * the outcome to the target fragment. onViewCreated fills the form from that copy. save writes the
 * form back into the same object and calls applyChanges with the callback. Delete passes the
 * stored table to onTableDeleted, and both paths then close the dialog. The guest count comes from
 * the NumericStepper, which starts at the copy's guest count, or 0 when there is no copy.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableState

/**
 * Edits one table of a room (name, seats, table or obstacle, available or not) and reports the
 * result to its target fragment, which must implement TableEditCallback.
 */
class RoomEditDialog : BaseDialogFragment3(), NumericStepper {
    private lateinit var binding: TableEditDialogBinding

    override val startValue: Int
        get() = getViewModel().data.newObj?.numberOfGuests ?: 0

    override val stepperLayout: View
        get() = binding.stepperLayout

    /**
     * Cast again on each use, so a target fragment that is missing or does not implement
     * TableEditCallback fails only when save or delete is tapped.
     */
    private val callback get() = targetFragment as TableEditCallback

    override fun getViewModel(): TableEditViewModel = super.getViewModel() as TableEditViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // arguments!! needs the bundle that create sets; the factory receives the whole bundle.
        setViewModel(ViewModelProviders.of(this, RoomViewModelFactory(arguments!!)).get(TableEditViewModel::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TableEditDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val table = getViewModel().data.newObj!!
        binding.setTableData(table)
        binding.nameEdit.setText(table.name)
        binding.typeCheckBox.isChecked = table.isObstacle
        // Any state other than UNAVAILABLE shows as on, and save writes back only AVAILABLE or
        // UNAVAILABLE, so any other state becomes AVAILABLE once saved.
        binding.statusSwitch.isChecked = table.toTableState() != TableState.UNAVAILABLE
        // Only a stored table can be deleted.
        binding.deleteButton.visibility = if (getViewModel().data.oldObj == null) View.GONE else View.VISIBLE
        bind()
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.saveButton.setOnClickListener { save(table) }
        binding.deleteButton.setOnClickListener {
            // oldObj is non-null here, because the button is hidden when it is null.
            callback.onTableDeleted(getViewModel().data.oldObj!!)
            dismiss()
        }
    }

    private fun save(table: TableData) {
        table.name = binding.nameEdit.text.toString()
        table.numberOfGuests = amount.toInt()
        table.type = if (binding.typeCheckBox.isChecked) TableData.TYPE_OBSTACLE else TableData.TYPE_TABLE
        table.state = (if (binding.statusSwitch.isChecked) TableState.AVAILABLE else TableState.UNAVAILABLE).name
        getViewModel().applyChanges(callback)
        dismiss()
    }

    companion object {
        fun create(data: TableData) = RoomEditDialog().applyArgs { putSerializable("ARGS_DATA", data) }
    }
}
