/*
 * Shows a room's table-status counters in a RecyclerView above a non-swipeable two-page pager,
 * with page 0 for "mine" and page 1 for "all". The radio group drives the pager, and
 * onPageSelected checks the matching radio button back and moves one shared observer to the
 * selected page's LiveData. Table data reaches the view model through onTablesUpdated, and each
 * resume asks the host activity to refresh. Toolbar buttons are shown and placed according to
 * store-admin permission and orientation, and the host activity must implement TableRefresher and
 * FragmentNavigationController.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomStatusViewData
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.ui.common.NonSwipeViewPager

class RoomFragment : BaseFragment(), TableListListener {

    // Radio button ids in pager order: page 0 is "mine", page 1 is "all"
    private val radioButtonData: Array<Int> by lazy {
        arrayOf(R.id.table_radio_mine, R.id.table_radio_all)
    }

    /**
     * A single instance is shared so that onPageSelected can move it from one LiveData to the
     * other. It expects setupRecyclerView to have installed a RoomStatusAdapter.
     */
    val roomStatusObserver: Observer<List<RoomStatusViewData>> = object : Observer<List<RoomStatusViewData>> {
        override fun onChanged(roomStatuses: List<RoomStatusViewData>) {
            submitRoomStatuses(roomStatuses)
        }

        private fun submitRoomStatuses(roomStatuses: List<RoomStatusViewData>) {
            val roomStatusAdaptor = requireView().findViewById<RecyclerView>(R.id.fragment_room_status_recycler).adapter as RoomStatusAdapter
            roomStatusAdaptor.submitList(roomStatuses)
        }

    }

    /**
     * Valid only after onCreate has called setViewModel.
     */
    override fun getViewModel(): MasterTableFragmentViewModel = super.getViewModel() as MasterTableFragmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws when the fragment was built without arguments; newInstance supplies
        // the room name that the view model reads.
        setViewModel(ViewModelProviders.of(this, RoomViewModelFactory(arguments!!))[MasterTableFragmentViewModel::class.java])
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tables_master_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupPager()
        setupRecyclerView()
        // observeRoomStatuses runs after setupRecyclerView because the observer casts the
        // recycler's adapter. It covers page 0, which the pager shows before any onPageSelected
        // call.
        observeRoomStatuses()
    }

    override fun onResume() {
        super.onResume()

        refreshTables()
    }

    private fun refreshTables() {
        // A host activity that doesn't implement TableRefresher fails this cast with
        // ClassCastException.
        val tableRefresher = activity as TableRefresher
        tableRefresher.refresh(1)
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.table_rooms_fragment_toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        val roomName = requireView().findViewById<AppCompatTextView>(R.id.table_rooms_fragment_toolbar_title)
        roomName.text = viewModel.title
        setupEditButton()
        setupStartOrderButton()
        setupRadioGroup()
        setupRefreshButton()
        setupListButton()
    }

    private fun setupRefreshButton() {
        val refreshButton = requireView().findViewById<AppCompatImageButton>(R.id.table_rooms_fragment_refresh_button)
        refreshButton?.setOnClickListener { refreshTables() }
    }

    private fun setupEditButton() {
        // Non-admins skip both showing and wiring the edit button.
        if (!viewModel.isStoreAdmin) return
        val editButton = requireView().findViewById<AppCompatImageButton>(R.id.table_rooms_fragment_edit_button)
        editButton.visible()
        editButton.setOnClickListener {
            // replaceFragment adds a back-stack entry, so Back returns to this room.
            val hostActivity = activity as FragmentNavigationController
            hostActivity.replaceFragment(EditTablesFragment.newInstance(viewModel.roomName))
        }
    }

    private val isPhoneLayout: Boolean
        get() = !DeviceInfo.isPortrait(this.context)

    private fun setupStartOrderButton() {
        val orderButton = requireView().findViewById<AppCompatImageButton>(R.id.fragment_room_status_start_order_button)
        orderButton.setOnClickListener { showRoomDialog() }

        // Place the order button next to whichever toolbar button is shown
        OneShotPreDrawListener.add(orderButton, Runnable {
            val layoutParams = orderButton.layoutParams as RelativeLayout.LayoutParams

            if (viewModel.isStoreAdmin) {
                layoutParams.addRule(RelativeLayout.START_OF, requireView().findViewById<AppCompatImageButton>(R.id.table_rooms_fragment_edit_button).id)
            } else if (isPhoneLayout) {
                layoutParams.addRule(RelativeLayout.START_OF, requireView().findViewById<AppCompatImageButton>(R.id.table_rooms_fragment_refresh_button)!!.id)
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            orderButton.layoutParams = layoutParams
        })
    }

    private fun setupRadioGroup() {
        requireView().findViewById<RadioGroup>(R.id.table_rooms_fragment_radio_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.table_radio_all -> {
                    requireView().findViewById<NonSwipeViewPager>(R.id.fragment_room_pager).setCurrentItem(1, true)
                    requireView().findViewById<RadioButton>(R.id.table_radio_mine).setTextColor(talnorioBlue)
                    requireView().findViewById<RadioButton>(R.id.table_radio_all).setTextColor(white)
                }
                R.id.table_radio_mine -> {
                    requireView().findViewById<NonSwipeViewPager>(R.id.fragment_room_pager).setCurrentItem(0, true)
                    requireView().findViewById<RadioButton>(R.id.table_radio_all).setTextColor(talnorioBlue)
                    requireView().findViewById<RadioButton>(R.id.table_radio_mine).setTextColor(white)
                }
            }
        }
        // Posting delays the first selection until the view is attached. performClick checks the
        // button and fires the listener above, choosing "mine" in portrait and "all" otherwise.
        requireView().findViewById<RadioButton>(R.id.table_radio_all).post(Runnable {
            if (DeviceInfo.isPortrait(context)) {
                requireView().findViewById<RadioButton>(R.id.table_radio_mine).performClick()
            } else {
                requireView().findViewById<RadioButton>(R.id.table_radio_all).performClick()
            }
        })
    }

    private fun setupPager() {
        val pager = requireView().findViewById<NonSwipeViewPager>(R.id.fragment_room_pager)
        // Pages change only through the radio group.
        pager.swipeEnabled = false
        val roomName = viewModel.roomName
        pager.adapter = RoomPagerAdapter(roomName, childFragmentManager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(position: Int) {
                val radioGroup = requireView().findViewById<RadioGroup>(R.id.table_rooms_fragment_radio_group)
                // radioButtonData maps the page position to its radio button id.
                radioGroup.check(radioButtonData[position])

                val viewModel = this@RoomFragment.viewModel

                // Observing first delivers the page's current list at once while the fragment is
                // started, and then the observer is dropped from the other page. Positions beyond
                // 1 throw.
                when (position) {
                    0 -> {
                        viewModel.mineRoomStatuses.observe(this@RoomFragment, roomStatusObserver)
                        viewModel.allRoomStatuses.removeObserver(roomStatusObserver)
                    }
                    1 -> {
                        viewModel.allRoomStatuses.observe(this@RoomFragment, roomStatusObserver)
                        viewModel.mineRoomStatuses.removeObserver(roomStatusObserver)
                    }
                    else -> throw NotImplementedError("Position not supported")
                }
            }
        })

    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.fragment_room_status_recycler)
        // Portrait lays the counters out in a horizontal row; other orientations list them
        // vertically.
        val orientation = if (!DeviceInfo.isPortrait(recyclerView.context)) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, false)
        recyclerView.adapter = RoomStatusAdapter()
    }

    private fun observeRoomStatuses() {
        viewModel.mineRoomStatuses.observe(this, roomStatusObserver)
    }

    private fun setupListButton() {
        val listButton = requireView().findViewById<AppCompatImageButton>(R.id.fragment_room_status_list_button)
        listButton?.let {
            // In portrait the list button is hidden and not wired. Because let is inline, return
            // leaves setupListButton.
            if (DeviceInfo.isPortrait(it.context)) {
                it.gone()
                return
            }

            it.setOnClickListener {
                val fragment = TableListDialogFragment.newInstance(viewModel.roomName)
                // The dialog is shown on the fragment's fragmentManager, which must be non-null,
                // and is tagged with the dialog class's simple name.
                fragment.show(fragmentManager!!, TableListDialogFragment::class.java.simpleName)
            }
        }
    }

    private fun showRoomDialog() {
        val dialogFragment: DialogFragment = TableOrderDialogFragment.newInstance(room = viewModel.roomName)
        dialogFragment.show(fragmentManager!!)
    }

    override fun onTablesUpdated(pageIndex: Int, data: List<TableViewData>) {
        // The view model recounts this page's data and updates that page's LiveData. The adapter
        // sees the result only while that LiveData holds the shared observer.
        viewModel.updateRoomStatuses(pageIndex, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the room under "ARGS_ROOM", the key MasterTableFragmentViewModel reads from its
         * args Bundle.
         */
        fun newInstance(roomName: String): RoomFragment {
            val master = RoomFragment()
            master.addArgsOnCreate {
                putString("ARGS_ROOM", roomName)
            }
            return master
        }
    }

}
