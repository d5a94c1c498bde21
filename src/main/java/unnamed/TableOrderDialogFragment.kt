/*
 * A cancelable dialog starts a table order: the user picks a table, sets a guest count with the
 * numeric stepper, and may tick the dine checkbox and type notes. A TableOrderViewModel built from
 * the fragment arguments holds the selected table and the full table list, and observing them
 * updates the table button, checkbox and stepper amount. Picking a table goes through
 * TableChooser, which stores the offered list in availableTables, and an index given to onValues
 * is resolved against that list. Starting the order needs a selected table; it saves the created
 * order, then opens RegisterActivity and finishes the host activity.
 */
package unnamed

import com.talnorio.androidclient.R.id as ViewIds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.register.RegisterActivity
import java.math.BigDecimal
import com.jakewharton.rxbinding2.widget.RxTextView

class TableOrderDialogFragment :
    BaseDialogFragment3(),
    NumericStepper,
    ValueCallback {

    /**
     * This holds the list from the latest chooser request until onValues uses it; it is cleared
     * after a pick, so a repeated onValues without a new request changes nothing.
     */
    private var availableTables: List<TableData>? = null

    override val startValue: Int
        get() = 0

    override val headerTextRes: Int
        get() = R.string.table_order_num_guests

    override fun getTheme() = R.style.AppDialog

    /**
     * requireView throws if this is read while the dialog has no view.
     */
    override val stepperLayout: View
        get() = requireView().findViewById(ViewIds.table_order_guest_stepper_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // arguments!! requires arguments, as newInstance supplies; the whole bundle, holding
        // ARGS_ID and ARGS_ROOM, goes to the factory.
        val factory = RoomViewModelFactory(arguments!!)
        setViewModel(
            ViewModelProviders.of(this, factory)
                .get(TableOrderViewModel::class.java)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.table_fragmet_dialog_order, container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // setupButtons writes the placeholder table text after the observers are registered;
        // LiveData delivers only once the fragment is started, so a selected table arriving then
        // replaces the placeholder.
        bindServerName()
        observeViewModel()
        setupButtons()
        bind()
        setupNotes()
    }

    private fun bindServerName() {
        requireView()
            .findViewById<AppCompatTextView>(ViewIds.table_order_server_text)
            .setText(getString(R.string.table_order_server, viewModel.hostName))
    }

    private fun observeViewModel() {
        viewModel
            .apply {
                selectedTable.observe(
                    this@TableOrderDialogFragment,
                    Observer { onSelectedTable(it) }
                )
                allTables.observe(
                    this@TableOrderDialogFragment,
                    Observer { onAllTables(it) }
                )
            }
    }

    private fun onSelectedTable(data: TableData?) {
        bindSelectedTable(data)
        requireView()
            .findViewById<AppCompatCheckBox>(ViewIds.table_order_dine_checkbox)
            .isChecked = !data?.name.isNullOrEmpty()

        // The stepper follows the table's guest count, for example 4 guests gives amount 4, and a
        // null table gives 0.
        amount = BigDecimal.valueOf((data?.numberOfGuests ?: 0).toLong())
    }

    private fun bindSelectedTable(data: TableData?) {
        // With no table, an empty name is formatted into the button text.
        val tableName = data?.name ?: ""
        requireView()
            .findViewById<AppCompatButton>(ViewIds.table_order_table_name_button)
            .let {
                val formatString = context!!.getString(R.string.table_view_table_name)
                it.text = String.format(formatString, tableName)
            }
    }

    /**
     * A new table list is handed to the view model to select a table by id while none is selected.
     */
    private fun onAllTables(list: List<TableData>) {
        // A list that arrives after a table is already selected never overrides that selection.
        if (!viewModel.hasSelectedTable()) viewModel.selectTableById(list)
    }

    private fun setupButtons() {
        requireView()
            .findViewById<AppCompatButton>(ViewIds.table_order_table_name_button)
            .apply {
                setOnClickListener(createTableClickListener())
                // This is the placeholder shown until a selected table is bound.
                text = getString(R.string.table_non_selected)

            }
        requireView()
            .findViewById<AppCompatButton>(ViewIds.table_order_cancel)
            .setOnClickListener { dismiss() }

        requireView()
            .findViewById<AppCompatButton>(ViewIds.table_order_start_button)
            .setOnClickListener { startOrder() }
    }

    private fun setupNotes() {
        requireView()
            .findViewById<TextInputEditText>(ViewIds.table_order_notes_edit)
            .let {
                // Any editor action on the notes field starts the order through the same table
                // check as the start button; the subscription is kept in disposables.
                RxTextView.editorActions(it)
                    .subscribe {
                        startOrder()
                    }
                    .let { disposables.add(it) }
            }
    }

    /**
     * Each click makes a new callback and chooser request, filtered by the view model's room name.
     */
    private fun createTableClickListener() = View.OnClickListener {
        // The offered tables are kept so the chosen index can be resolved in onValues
        object : TableChooser.TableListCallback {
            override fun setListOfAvailableTables(tableList: List<TableData>) {
                availableTables = tableList
            }
        }.let { callback ->
            TableChooser.chooseTable(this, callback, viewModel.roomName)
        }

    }

    override fun onValues(checkedIndexes: IntArray, key: String) {
        // Only the first checked index is used; for example, [2] picks the third table of the
        // sorted list, and with no stored list the result is ignored.
        checkedIndexes.first().let { index ->
            availableTables?.get(index)?.let {
                viewModel.setSelectedTable(it)
                availableTables = null
            }
        }
    }

    private fun startOrder() {
        // Without a selected table, only a message is shown and no order is created.
        if (!viewModel.hasSelectedTable()) {
            showMessage(getString(R.string.table_click_error_start_order_wo_table))
            return
        }
        viewModel
            .createOrder(
                amount.toInt(),
                requireView().findViewById<AppCompatCheckBox>(ViewIds.table_order_dine_checkbox).isChecked,
                requireView().findViewById<TextInputEditText>(ViewIds.table_order_notes_edit).text.toString()
            )
            .let { order ->
                talnorio.getInstance().orderManager.saveOrder(
                    context, order, false,
                    {
                        // This runs once saveOrder invokes the callback; the register screen opens
                        // for this order, then the host activity finishes.
                        RegisterActivity.launch(activity!!, order, true, false)
                        activity?.finish()
                    }
                )
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The cast holds because onCreate always stores a TableOrderViewModel.
     */
    override fun getViewModel(): TableOrderViewModel = super.getViewModel() as TableOrderViewModel

    companion object {

        /**
         * id defaults to 0 and room to null; both are stored in the arguments that onCreate hands
         * to RoomViewModelFactory.
         */
        fun newInstance(
            id: Long = 0,
            room: String? = null
        ) = TableOrderDialogFragment().apply {
            addArgsOnCreate {
                putLong("ARGS_ID", id)
                putString("ARGS_ROOM", room)
            }
        }
    }
}
