/*
 * Fragment that shows one pager page of tables as a vertical list with dividers. onCreate obtains
 * the page's view model through TablesViewModelFactory from the fragment arguments. onViewCreated
 * installs a TableListAdapter on the RecyclerView before subscribing to tablesLiveData, so every
 * emitted list finds the adapter in place and is submitted to it.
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
import com.talnorio.androidclient.ui.table.TableActivity

class TableListPagerFragment : BaseFragment() {

    override fun getViewModel(): BaseTableListPagerViewModel = super.getViewModel() as BaseTableListPagerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // arguments!! throws if the fragment was created without arguments; the bundle goes to the
        // factory unchanged.
        val vmFactory = TablesViewModelFactory(arguments!!)
        setViewModel(
            ViewModelProviders.of(this, vmFactory).get(BaseTableListPagerViewModel::class.java)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.table_list_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        observeTables()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.table_list_pager_recycler).apply {
            this.layoutManager = LinearLayoutManager(this.context)
            // The click handler receives null when the host activity is not a TableActivity.
            adapter = TableListAdapter(TableClickHandler(activity as? TableActivity))
            addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
        }
    }

    private fun observeTables() {
        // The fragment itself is the lifecycle owner, and the RecyclerView is looked up again on
        // every emission.
        viewModel.tablesLiveData.observe(this, Observer { list ->
            val recyclerView =
                requireView().findViewById<RecyclerView>(R.id.table_list_pager_recycler)
            // This cast relies on setupRecyclerView having installed a TableListAdapter first.
            val adapter = recyclerView.adapter as TableListAdapter
            adapter.submitList(list)
        })
    }
}
