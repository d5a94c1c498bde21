/*
 * A cancelable dialog that lists a room's tables as tabs over a ViewPager. newInstance stores the
 * room name under ARGS_ROOM. onCreate builds a TableTabsViewModel from those arguments through
 * RoomViewModelFactory. onViewCreated then makes the done button dismiss the dialog, links the tab
 * bar to the pager and gives the pager a TablePagerAdapter fed by the view model's roomName and
 * tabTitles. The view model therefore has to be set in onCreate before any of this view setup
 * reads it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.R.id as Id

class TableListDialogFragment : BaseDialogFragment3() {

    /**
     * arguments!! throws when the fragment has no arguments.
     */
    private fun initViewModel() {
        setViewModel(
            ViewModelProviders.of(
                this, RoomViewModelFactory(arguments!!)
            ).get(TableTabsViewModel::class.java)
        )
    }

    protected fun getTableListViewModel(): TableTabsViewModel {
        // This reads the base class's stored view model, so the getViewModel override below does
        // not recurse. It throws ClassCastException if another view model type was stored.
        return super.getViewModel() as TableTabsViewModel
    }

    override fun getViewModel(): BaseViewModel? {
        return getTableListViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()

        setCancelable(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.table_list_dialog_fragment, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindDoneButton()
        setupTabs()
        setupPager()
    }

    private fun bindDoneButton() {
        // requireView throws unless the view exists, so the bind and setup helpers work only from
        // onViewCreated onward.
        requireView().findViewById<AppCompatTextView>(Id.table_list_done_button)
            .setOnClickListener {
                this.dismiss()
            }
    }

    private fun setupTabs() {
        requireView().findViewById<TabLayout>(Id.table_list_tabs)
            .setupWithViewPager(requireView().findViewById(Id.table_list_view_pager))
    }

    private fun setupPager() {
        val pager = requireView().findViewById<ViewPager>(Id.table_list_view_pager)

        pager.adapter = TablePagerAdapter(
            requireContext(),
            childFragmentManager,
            getTableListViewModel().roomName,
            getTableListViewModel().tabTitles
        )
    }

    override fun getTheme(): Int {
        return R.style.AppDialog
    }

    companion object {
        fun newInstance(roomName: String): TableListDialogFragment {
            val dialog = TableListDialogFragment()

            dialog.addArgsOnCreate { putString("ARGS_ROOM", roomName) }

            return dialog
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
