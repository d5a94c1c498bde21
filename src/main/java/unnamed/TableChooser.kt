/*
 * Loads the tables available for an optional name filter in an IO coroutine, sorts them by name
 * and passes the sorted list to the caller's TableListCallback. Back on the main dispatcher, it
 * adds a single-click list chooser fragment with the calling fragment as its target. The callback
 * list and the chooser rows share one order, so a chosen row index maps straight to a TableData
 * entry.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TableChooser {

    companion object {

        @JvmStatic
        @JvmOverloads
        fun chooseTable(
            fragment: Fragment,
            callback: TableListCallback,
            tableName: String? = null
        ) {
            GlobalScope.launch(context = Dispatchers.IO) {
                // The name sort fixes the row order for both consumers; for example, tables B and
                // A arrive as A and B, so row 0 is A.
                TableManager.getAvailableTablesSync(tableName).sortedBy { it.name }.let {
                    // This runs on the IO dispatcher thread, before any chooser exists, so the
                    // receiver has the list before a row can be picked.
                    callback.setListOfAvailableTables(it)
                    val array = it.map { data ->
                        ListChooserData(data.name)
                    }.toTypedArray()
                    // Fragment transactions have to run on the main thread
                    GlobalScope.launch(context = Dispatchers.Main) {
                        attachChooserFragment(array, fragment)
                    }
                }
            }
        }

        private fun attachChooserFragment(
            items: Array<ListChooserData>,
            fragment: Fragment
        ) {
            val chooserListFragment = createChooserFragment(items, fragment).apply {
                // The calling fragment is registered as target with request code 0, matching
                // CallbackType.Target given to the chooser.
                setTargetFragment(fragment, 0)
            }
            // fragmentManager!! throws if the calling fragment has detached before this
            // main-thread block runs; the chooser's tag is its class name.
            fragment.fragmentManager!!.doTransaction {
                add(chooserListFragment, ListChooserFragment::class.java.name)
            }
        }

        /**
         * The title comes from the calling fragment's context, and context!! throws if that
         * fragment is detached by then.
         */
        private fun createChooserFragment(
            items: Array<ListChooserData>,
            fragment: Fragment
        ) = ListChooserFragment.newInstance(
            items,
            "",
            CallbackType.Target,
            title = fragment.context!!.getString(R.string.table_order_choose),
            clickType = ChoiceMode.SingleClick
        )
    }

    /**
     * Called once per chooseTable call, off the main thread, with the name-sorted list.
     */
    interface TableListCallback {
        fun setListOfAvailableTables(tableList: List<TableData>)
    }
}
