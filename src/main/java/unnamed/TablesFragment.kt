/*
 * Shows a room's tables in two views, a RecyclerView list and a TableLayout, both fed by a
 * TablesViewModel built from the fragment arguments through RoomViewModelFactory. onCreate creates
 * the view model and registers a callback that forwards changed tables to the parent fragment.
 * onViewCreated makes both views observe the view model's LiveData for the view's lifetime,
 * sharing one click handler bound to the host TableActivity. The view model observes only between
 * onResume and onPause.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableAdapterViewData
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.table.TableActivity
import com.talnorio.androidclient.ui.table.TableLayout

class TablesFragment : BaseFragment() {

    /**
     * Lazy so the activity is read on first use, after attachment. The host must be a
     * TableActivity or the cast throws.
     */
    private val clickHandler: TableClickHandler by lazy { TableClickHandler(activity as TableActivity) }

    /**
     * Narrows the base type. Valid only after initViewModel has run in onCreate.
     */
    override fun getViewModel() : TablesViewModel {
        return super.getViewModel() as TablesViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        observeTableUpdates()
    }

    private fun initViewModel() {
        val arguments = arguments!!
        val factory = RoomViewModelFactory(arguments)
        setViewModel(ViewModelProviders.of(this, factory).get(TablesViewModel::class.java))
    }

    private fun observeTableUpdates() {
        // The fragment must be nested in a parent that implements TableListListener, or this cast
        // throws.
        val pagingListener = parentFragment as TableListListener
        getViewModel().setOnTablesChanged {
            // position is read each time the callback fires, not captured at registration.
            pagingListener.onTablesUpdated(getViewModel().position, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tables_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        setupTableLayout()
    }

    private fun setupRecycler() {
        val recycler = view?.findViewById<RecyclerView>(R.id.tables_fragment_recycler)
        // Skipped if the inflated layout has no recycler with this ID.
        recycler?.let {
            recycler.addItemDecoration(DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL))
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            recycler.adapter = RoomTableAdapter(clickHandler)
            // Observing with viewLifecycleOwner detaches the observer when the view is destroyed,
            // so later updates do not reach a dead recycler.
            getViewModel().adapterTables.observe(viewLifecycleOwner, TableAdapterObserver(it))
        }
    }

    private fun setupTableLayout() {
        val tableLayout = view?.findViewById<TableLayout>(R.id.tables_fragment_table_layout)
        tableLayout?.let {
            tableLayout.onClickListener = clickHandler
            // The layout observer also calls back into the fragment for the filtered list, so it
            // keeps a fragment reference.
            getViewModel().tables.observe(viewLifecycleOwner, TableLayoutObserver(it, this))
        }
    }

    override fun onResume() {
        super.onResume()
        getViewModel().startObserving()
    }

    override fun onPause() {
        super.onPause()
        getViewModel().stopObserving()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class TableLayoutObserver(
        private val layout: TableLayout,
        private val fragment: TablesFragment
    ) : Observer<List<TableViewData>> {
        override fun onChanged(tables: List<TableViewData>?) {
            Logger.debug("TablePortraitFragment: New data of size: ${tables?.size}")
            // Bounds are computed from the full emitted list, with null treated as empty. The
            // tables actually drawn come from getFilteredTables, which can differ.
            layout.updateBounds(tables ?: mutableListOf())
            layout.tables = fragment.getViewModel().getFilteredTables()
        }
    }

    class TableAdapterObserver(private val recycler : RecyclerView) : Observer<List<TableAdapterViewData>> {
        override fun onChanged(tables: List<TableAdapterViewData>?) {
            // Assumes setupRecycler installed a RoomTableAdapter on this recycler.
            val adapter = recycler.adapter as RoomTableAdapter
            Logger.debug("TablePortraitFragment: New data of size: ${tables?.size}")
            adapter.submitList(tables)
        }
    }
}
