/*
 * Shows a dialog with two tabs listing the offline task queue's pending and failed tasks, and
 * opens on the tab index passed to newInstance. The pager adapter inflates one recycler page per
 * tab and reads the matching queue on a background coroutine. Then, on the main thread, it fills
 * the list and sets the tab title with the item count. It shows a clear button only on a non-empty
 * failed tab. Clearing runs in the background and rebinds the page, so the list, title and button
 * follow the emptied queue.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseButton
import com.talnorio.androidclient.ui.common.NonSwipeViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NetworkStatusFragment : NetworkStatusDialog() {


    companion object {
        @JvmStatic
        fun newInstance(tab2open : Int): NetworkStatusFragment {
            return NetworkStatusFragment().apply {
                applyArgs {
                    // Read back in onViewCreated as the index of the page to show first.
                    putInt("tab2open", tab2open)
                }
            }
        }
    }

    override fun getDefaultStyle(): DialogStyle = DialogStyle.LANDSCAPE_DEFAULT


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.network_offline_fragment, container, false)

    }

    override fun applyWindowLayout(window: Window) {

        // Portrait keeps the base class layout; only landscape gets the centered, full-height
        // window below.
        if(DeviceInfo.isPortrait(context)){
            super.applyWindowLayout(window)
        }
        else {
            // in landscape: centered, medium width, full screen height

            window.setGravity(Gravity.CENTER)
            val params = window.attributes
            params.width = resources.getDimension(R.dimen.dialog_width_medium).toInt()
            params.height = ViewUtil.getScreenHeight()
            window.attributes = params
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Before Lollipop the title bar is removed here, while the dialog has no content yet,
        // since window features must be requested before content is set.
        if(!DeviceInfo.isLollipopOrLater()) dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to page 0, the pending queue, when there are no arguments or no stored index.
        val tab2openPos = arguments?.getInt("tab2open", 0) ?: 0

        val pager = view.findViewById<NonSwipeViewPager>(R.id.networkStatusPager)
        pager.adapter = NetworkStatusPagerAdapter(view.findViewById<TabLayout>(R.id.networkStatusTabs))
        // With autoRefresh false the tabs are not rebuilt from getPageTitle when the adapter
        // changes, so titles set in bindPage stay.
        view.findViewById<TabLayout>(R.id.networkStatusTabs).setupWithViewPager(view.findViewById<NonSwipeViewPager>(R.id.networkStatusPager), false)
        view.findViewById<NonSwipeViewPager>(R.id.networkStatusPager).setCurrentItem(tab2openPos, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    inner class NetworkStatusPagerAdapter(private val tabLayout: TabLayout) : PagerAdapter() {

        /**
         * Only the size is read: two entries give two pages, matching the positions 0 and 1 that
         * selectQueue handles.
         */
        private val tabTitles by lazy { intArrayOf(0, 1) }

        // position 0 shows the pending queue, position 1 the failed queue
        private fun selectQueue(position: Int) : TaskQueue {
            return if(position == 0) talnorio.getInstance().offlineQueueManager.taskQueue
            else talnorio.getInstance().offlineQueueManager.failedTaskQueue
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // This text shows only until bindPage replaces the tab's title with the counted one.
            return "tab2open"
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages are inflated empty and filled later by bindPage, once the queue has been read.
            val view = LayoutInflater.from(context).inflate(R.layout.network_offline_recycler, container, false)
            bindPage(view, position)
            container.addView(view)
            return view
        }

        // reads the queue in the background, then binds the page on the main thread
        private fun bindPage(view: View, position: Int){
            // The coroutine is not tied to the fragment, so the page may be detached by the time
            // the read finishes.
            GlobalScope.launch {

                val taskQueue = selectQueue(position)
                val items = taskQueue.descriptionDates

                    GlobalScope.launch(Dispatchers.Main) {
                        // Skips binding when the page was destroyed or never attached, so a
                        // finished read does not touch a removed view.
                        if (view?.isAttachedToWindow != true) return@launch

                            view.findViewById<RecyclerView>(R.id.network_offline_recycyler).run {
                                layoutManager = LinearLayoutManager(context)
                                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

                                adapter = OfflineNetworkAdapter(items)

                                tabLayout.getTabAt(position)?.text = buildTabTitle(view.context, position, items.size)
                                // The clear button stays visible only on the failed tab with at
                                // least one item. For example, 3 failed tasks give a "failed"
                                // title formatted with 3 and a shown, wired button.
                                if(position != 1 || items.count() <= 0) {
                                    view.findViewById<BaseButton>(R.id.network_offline_clear_button).gone()
                                    return@launch
                                }

                            }
                            bindClearButton(view, position, taskQueue)
                            view.findViewById<BaseButton>(R.id.network_offline_clear_button).visible()

                    }
                }

        }


        /**
         * An empty queue uses the plain pending or failed string. Otherwise the plural string is
         * formatted with the count, so size 2 on position 1 fills the failed plural with 2. Any
         * other position throws.
         */
        private fun buildTabTitle(context : Context, position : Int, size : Int) : String {
            return when(position){
                0 -> {
                    if (size == 0) context.getString(R.string.NetworkStatusPending)
                    else          String.format(context.getString(R.string.NetworkStatusPendingPlurals), size)
                }
                1 -> {
                    if (size == 0) context.getString(R.string.NetworkStatusFailed)
                    else String.format(context.getString(R.string.NetworkStatusFailedPlurals), size)
                }
                else -> throw IllegalStateException("Illegal pos-$position, size$size")
            }
        }

        private fun bindClearButton(view : View, position: Int,  taskQueue : TaskQueue){

            view.findViewById<BaseButton>(R.id.network_offline_clear_button).setOnClickListener {

                // Logs each task of the given queue and clears the failed queue off the main
                // thread. It then rebinds on main, where the re-read queue hides the button if it
                // is now empty.
                GlobalScope.launch {
                    taskQueue.allTasks.forEach {
                        Logger.debug(it.toString())
                    }

                    talnorio.getInstance().offlineQueueManager.failedTaskQueue.clearQueue()

                    GlobalScope.launch(Dispatchers.Main) {
                        bindPage(view, position)
                    }
                }

            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {

            // Items that are not Views are left in place.
            val view = item as? View ?: return
            container.removeView(view)
        }

    }

}
