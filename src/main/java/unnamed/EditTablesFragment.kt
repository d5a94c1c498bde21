/*
 * Lets the user arrange and edit the tables of one room: a layout shows the room's tables, a
 * palette offers shapes, and a list shows the same tables. The view model's tables LiveData drives
 * both the layout and the list, and each update reapplies the layout's long-click and drop
 * listeners. A long click starts a drag that carries the TableView itself as local state. A drop
 * on the layout turns it into TableData, which replaces an existing table or opens the edit dialog
 * as a new one. Saving goes through the view model, refreshes the host activity and returns to the
 * room screen.
 */
package unnamed

import android.content.ClipData
import android.os.Bundle
import android.view.DragEvent
import android.view.DragEvent.ACTION_DROP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.EditTableLayout
import com.talnorio.androidclient.ui.table.TableView
import kotlinx.android.synthetic.main.room_edit_fragment.*

class EditTablesFragment : BaseFragment(), AlertDialogs.ConfirmationListener, TableEditCallback {

    // Starts a blank table preset to this room and opens the edit dialog for it.
    private val onSaveClick: () -> Unit = {
        fragment_edit_room_save.visible()
        val data = TableData()
        data.roomName = viewModel.roomName
        showTableDialog(data)
    }

    private val onTableSaved: (TableData) -> Unit = { data: TableData ->
        fragment_edit_room_save.visible()
        showTableDialog(data)
    }

    // With unsaved edits the user must confirm in a dialog first; otherwise the fragment leaves at
    // once through onDiscardRequested.
    private val onCancelClick: (View) -> Unit = { _: View ->
        if (viewModel.hasChanged()) {
            AlertDialogs.showUnsavedChangesDialog(this)
        } else {
            onDiscardRequested()
        }
    }

    // Fails on a null list because of the non-null assertion.
    private val tablesObserver = Observer<List<TableData>> { data ->
        Logger.debug("TablesFragment: New data of size: " + data!!.size)
        val items = data.map(::TableViewData)
        // Bounds are updated from the new items before they are assigned as tables.
        tables_edit_tables_table_layout?.apply {
            updateBounds(items)
            tables = items

            // Listeners are reapplied on every update so that the table views now in the layout
            // become drag sources and drop targets.
            attachShapeListeners(this)
            setupDropTargets()
        }
    }

    override fun getViewModel(): EditTablesViewModel {
        return super.getViewModel() as EditTablesViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments, as set by newInstance; the whole bundle goes to the view model
        // factory.
        val factory = RoomViewModelFactory(arguments!!)
        setViewModel(ViewModelProviders.of(
                this, factory).get(EditTablesViewModel::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.room_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inject views
        bindViews()

        // Setup table view
        setupTableList(onTableSaved)

        // Setup shapes
        setupShapes()

        // Setup recycler adapter
        setupRecycler(onSaveClick, onTableSaved)
    }

    private fun bindViews() {
        fragment_edit_room_cancel.apply {
            setOnClickListener(onCancelClick)
        }

        fragment_edit_room_title.apply {
            text = viewModel.roomName
        }

        fragment_edit_room_save.apply {
            setOnClickListener { onSaveRequested() }
        }

        applyToolbarElevation()
    }

    // From Lollipop on, real toolbar elevation is used, so the separate shadow view is hidden.
    private fun applyToolbarElevation() {
        if (DeviceInfo.isLollipopOrLater()) {
            fragment_edit_room_shadow?.gone()
            fragment_edit_room_toolbar.elevation = resources.getDimension(R.dimen.common_elevation)
        }
    }

    private fun setupTableList(onSelected: (TableData) -> Unit) {
        tables_edit_tables_table_layout?.apply {
            onClickListener = object : TableViewListener {
                override fun onTableSelected(tableViewData: TableViewData) {
                    ensureId(tableViewData.tableData)
                    onSelected(tableViewData.tableData)
                }

                // A table with a null id gets -1 before it reaches the callback, so the receiver
                // always sees a non-null id.
                private fun ensureId(tableData: TableData) {
                    if (tableData.id == null) {
                        tableData.id = -1L
                    }
                }
            }
            // Observe list changes
            viewModel.tables.observe(this@EditTablesFragment, tablesObserver)
        }
    }

    private fun setupShapes() {
        tables_edit_tables_shapes_layout?.let { layout ->
            TableShapePalette.populate(layout)
            attachShapeListeners(layout)
        }
    }

    // Only TableView children get a long-click listener; other children are skipped, and an empty
    // group gives the empty range 0..-1.
    private fun attachShapeListeners(viewGroup: ViewGroup) {
        (0..(viewGroup.childCount-1)).forEach { i ->
            val child: View = viewGroup.getChildAt(i)
            if (child is TableView) {
                setupLongClick(child)
            }
        }
    }

    private fun setupLongClick(tableView: TableView) {
        tableView.setOnLongClickListener { v: View ->
            val shadowBuilder = View.DragShadowBuilder(v)
            // The clip's label is the table's room name and its text is the table name.
            val data = ClipData.newPlainText(tableView.tableViewData.tableData.roomName, tableView.tableViewData.tableData.name)
            // The view is passed as local state, which TableDragListener and handleDrop cast back
            // to TableView; the long click counts as handled only if the drag starts.
            ViewCompat.startDragAndDrop(v, data, shadowBuilder, v, 0)
        }
    }

    private fun setupDropTargets() {
        tables_edit_tables_table_layout?.apply {
            val dragListener = createDragListener()
            children.forEach {
                it.setOnDragListener(dragListener)
            }

            this.setDragListener()
        }
    }

    private fun createDragListener() = TableDragListener

    private fun EditTableLayout.setDragListener() {
        // Only ACTION_DROP is acted on, but every event returns true so the layout keeps receiving
        // the drag events that follow.
        setOnDragListener { _, ev ->
            when (ev.action ) {
                ACTION_DROP -> {
                    handleDrop(this@setDragListener, ev)
                }
            }
            true
        }
    }

    // Throws if the drag's local state is not a TableView.
    private fun handleDrop(eventLay: EditTableLayout, ev: DragEvent) {
        onTableDropped(eventLay.createDropData(ev.localState as TableView, ev))
        // After the drop the drag and long-click listeners are applied again to the layout's
        // current children.
        setupDropTargets()
        attachShapeListeners(eventLay)

    }

    // A non-empty room name marks a table already in the layout and replaces it; for example, an
    // empty name sends the data through prepareNewTable and then into the edit dialog.
    private fun onTableDropped(data: TableData) {
        if (data.roomName.isNotEmpty()) {
            onTableUpdated(data)
        } else {
            prepareNewTable(data)
            onTableSaved(data)
        }
    }

    // New tables take this room's name and start at scale 1.0.
    private fun prepareNewTable(data: TableData) {
        data.roomName = viewModel.roomName
        data.scale = 1.0
    }

    private fun setupRecycler(onSave: () -> Unit, onTable: (TableData) -> Unit) {
        fragment_edit_room_recycler?.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(InsetDividerDecoration(context, R.drawable.talnorio_dark_accent_divider, R.dimen.medium_margin))
            adapter = TableEditAdapter(onSave, onTable)
            // Observed with the view lifecycle, so the list adapter stops getting updates once the
            // view is destroyed.
            viewModel.tables.observe(viewLifecycleOwner, Observer<List<TableData>> { data ->
                Logger.debug("TablesFragment: New data of size: " + data!!.size)
                (adapter as TableEditAdapter).submitList(data)
            })
        }
    }

    private fun showTableDialog(data: TableData) {
        val callback = RoomEditDialog.create(data)
        // Sets this fragment as the dialog's target with request code 0; fragmentManager must be
        // non-null, so this is called only while attached.
        callback.setTargetFragment(this, 0)
        callback.show(fragmentManager!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The host activity must be a TableRefresher; after the save completes it is refreshed and the
    // fragment navigates back to the room.
    override fun onSaveRequested() {
        setLoading(true)
        viewModel.saveChanges {
            (activity as TableRefresher).refresh()
            onDiscardRequested()
        }
    }

    // The host activity must be a FragmentNavigationController; navigation returns to the room
    // screen for the same room name.
    override fun onDiscardRequested() {
        (activity as FragmentNavigationController).navigateTo(RoomFragment.newInstance(viewModel.roomName))
    }

    override fun onCancelRequested() {
        // Do nothing
    }

    override fun onDeleteRequested() {
        // Do nothing
    }

    override fun onDeleteCancelRequested() {
        // Do nothing
    }

    override fun onTableDeleted(table: TableData) {
        Logger.debug("onTableDeleted $table")
        viewModel.removeTable(table)
    }

    override fun onTableUpdated(table: TableData) {
        Logger.debug("onTablesUpdate $table")
        viewModel.replaceTable(table)
    }

    override fun onTableAdded(table: TableData) {
        Logger.debug("onTableAdded $table")
        viewModel.addTable(table)
    }

    companion object {
        /**
         * The room name is stored under ARGS_ROOM in the arguments that onCreate hands to the
         * factory.
         */
        fun newInstance(roomName: String) = EditTablesFragment().apply {
            addArgsOnCreate { putString("ARGS_ROOM", roomName) }
        }
    }
}
