/*
 * Shows TableViewData rows, inflating table_list_item for each holder and binding rows by
 * position. Holders report clicks back to this adapter, which passes that row's data to the
 * TableClickHandler.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableViewData

class TableListAdapter(
    private val clickHandler: TableClickHandler
) : DataListAdapter<TableViewData, TableViewHolder>(), ItemClickListener2 {

    override fun onItemClick(view: View, position: Int) {
        // Positions outside the list are logged and ignored, such as the -1 a holder reports after
        // it is detached.
        if (position < 0 || data.size <= position) {
            Logger.debug("[Error] Invalid click on position $position!")
            return
        }

        clickHandler.onTableSelected(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TableViewHolder {
        return TableViewHolder(this, parent.inflateView(R.layout.table_list_item))
    }

    override fun onBindViewHolder(holder: TableViewHolder, i: Int) {
        holder.bind(data[i])
    }
}
