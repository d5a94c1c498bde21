/*
 * Shows the tables as a list with one footer row after them. Table rows show their name and guest
 * count and report taps as the tapped TableData. The footer binds nothing and calls footerCallback
 * when tapped.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.TableData

class TableEditAdapter(private val footerCallback: () -> Unit, editCallback: (TableData) -> Unit) :
    DataListAdapter<TableData, RecyclerView.ViewHolder>() {

    /**
     * Turns a holder's adapter position into the table at that position for editCallback.
     */
    private val itemClick = { pos: Int -> editCallback(data[pos]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseItemHolder, position)
    }

    override fun getItemCount(): Int {
        // The extra row is the footer, so an empty list still shows it at position 0.
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (isFooterPosition(position)) {
            return 1
        }

        return 0
    }

    /**
     * With three tables, positions 0 to 2 are tables and position 3 is the footer.
     */
    private fun isFooterPosition(i: Int) = i == data.size || data.isEmpty()

    fun bindItem(holder: BaseItemHolder, position: Int) {
        when {
            // Footer holders have nothing to bind.
            isFooterPosition(position) -> return
            else -> holder.bind(data[position])
        }
    }

    /**
     * getItemViewType gives 0 for table rows and 1 for the footer, and any other value throws.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): BaseItemHolder {
        return when (viewType) {
            0 -> TableItemHolder(itemClick, parent.inflateView(R.layout.table_edit_item))
            1 -> FooterHolder(footerCallback, parent.inflateView(R.layout.table_edit_item_footer))
            else -> throw NotImplementedError("Unsupported view type $viewType")
        }
    }

    class TableItemHolder(click: (Int) -> Unit, view: View) : BaseItemHolder(view) {

        init {
            view.setOnClickListener { click(adapterPosition) }
        }

        override fun bind(o: TableData) {
            bindData(o)
        }

        fun bindData(data: TableData) {
            itemView.findViewById<TextView>(R.id.edit_table_item_name).text = data.name
            itemView.findViewById<TextView>(R.id.edit_table_item_seats).text = data.numberOfGuests.toString()
        }

    }

    class FooterHolder(click: () -> Unit, view: View) : BaseItemHolder(view) {

        init {
            view.setOnClickListener { click() }
        }
    }

    companion object
}
