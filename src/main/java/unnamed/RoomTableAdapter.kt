/*
 * Shows a room's tables in a RecyclerView as a list that mixes two kinds of header rows with table
 * rows. getItemViewType maps each item's runtime class to a layout id. onCreateViewHolder passes
 * that id to createItemViewHolder, which inflates the matching layout and builds the matching
 * holder, and onBindViewHolder hands the item at the position to that holder's bind. Table rows
 * report clicks by adapter position through one shared callback, which looks the item up again and
 * forwards only TableViewData to the TableClickHandler.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomTableStatusHeaderOne
import com.talnorio.androidclient.model.table.RoomTableStatusHeaderTwo
import com.talnorio.androidclient.model.table.TableAdapterViewData
import com.talnorio.androidclient.model.table.TableViewData
import java.util.Date
import java.util.concurrent.TimeUnit

class RoomTableAdapter(private val tableClickHandler: TableClickHandler) :
    DataListAdapter<TableAdapterViewData, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The unchecked cast holds because createItemViewHolder only returns BaseViewHolder
        // subclasses for TableAdapterViewData.
        @Suppress("UNCHECKED_CAST")
        bindItem(holder as BaseViewHolder<TableAdapterViewData>, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, viewType)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // The layout resource id of each row doubles as its view type.
    override fun getItemViewType(position: Int): Int {
        // The nullable cast lets a null item reach the else branch, which throws with the text
        // "null".
        val tableAdapterViewData = data[position] as TableAdapterViewData?
        return if (tableAdapterViewData is TableViewData) {
            // Normal table model object
            R.layout.room_fragment_recycler_item_data
        } else if (tableAdapterViewData is RoomTableStatusHeaderOne) {
            // Header status
            R.layout.room_fragment_recycler_item_header_one
        } else if (tableAdapterViewData is RoomTableStatusHeaderTwo) {
            // Table data labels
            R.layout.room_fragment_recycler_item_header_two
        } else {
            // Any other item type fails here, before a holder is ever created for it.
            throw NotImplementedError(data[position].toString())
        }
    }

    fun createItemViewHolder(
        parent: ViewGroup,
        layoutResId: Int
    ): BaseViewHolder<TableAdapterViewData> {
        // layoutResId is the value from getItemViewType, so these branches must list the same
        // three layout ids; a new row type needs a branch in both places.
        return when (layoutResId) {
            R.layout.room_fragment_recycler_item_data -> return DataViewHolder(
                clickCallback,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.room_fragment_recycler_item_data, parent, false),
            )
            R.layout.room_fragment_recycler_item_header_one -> return HeaderOneViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.room_fragment_recycler_item_header_one, parent, false),
            )
            R.layout.room_fragment_recycler_item_header_two -> return HeaderTwoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.room_fragment_recycler_item_header_two, parent, false),
            )
            else -> throw NotImplementedError()
        }
    }

    fun bindItem(holder: BaseViewHolder<TableAdapterViewData>, position: Int) {
        holder.bind(data[position])
    }

    /**
     * A position of NO_POSITION, as while a row is being removed, gives null and nothing happens.
     * Header items are ignored too, so only table rows reach the handler.
     */
    private val clickCallback: (Int) -> Unit = { adapterPosition: Int ->
        val tableData = if (adapterPosition != RecyclerView.NO_POSITION) data[adapterPosition] else null
        if (tableData is TableViewData) {
            tableClickHandler.onTableSelected(tableData)
        }
    }

    internal class HeaderOneViewHolder(view: View) :
        BaseViewHolder<TableAdapterViewData>(view) {
        public override fun bind(data: TableAdapterViewData) {
            bindData(data)
        }

        private fun bindData(data: TableAdapterViewData) {
            super.bind(data)
            // This holder is only created for the header-one layout, whose view type is only given
            // to RoomTableStatusHeaderOne items, so the cast matches what it is bound to.
            val header = data as RoomTableStatusHeaderOne
            val tableStateData = header.tableState
            // The row background follows the table state, and the title text below comes from that
            // same state.
            val backgroundColor = tableStateData.getBackgroundColor(itemView.context)
            itemView.setBackgroundColor(backgroundColor)

            val title = itemView
                .findViewById<TextView>(R.id.room_fragment_header_one_textview)
            title.text = itemView.context.getString(header.tableState.titleRes)
        }
    }

    internal class HeaderTwoViewHolder(view: View) :
        BaseViewHolder<TableAdapterViewData>(view) {
        public override fun bind(data: TableAdapterViewData) {
            bindData(data)
        }

        private fun bindData(data: TableAdapterViewData) {
            super.bind(data)

            val header = data as RoomTableStatusHeaderTwo
            val nameView = itemView.findViewById<TextView>(R.id.room_fragment_header_two_name)
            // titles must hold at least four entries, in the order name, time seated, host and
            // guest count; fewer throws an index error.
            nameView.text = header.titles[0]

            val timeView =
                itemView.findViewById<TextView>(R.id.room_fragment_header_two_time_seated)
            timeView.text = header.titles[1]

            val hostView = itemView.findViewById<TextView>(R.id.room_fragment_header_two_host)
            hostView.text = header.titles[2]

            val numGuestsView =
                itemView.findViewById<TextView>(R.id.room_fragment_header_two_num_guests)
            numGuestsView.text = header.titles[3]
        }
    }

    internal class DataViewHolder(
        clickCallBack: (Int) -> Unit,
        view: View
    ) :
        BaseViewHolder<TableAdapterViewData>(view) {
        init {
            // The listener is set once per holder but reads adapterPosition at click time, so a
            // recycled holder reports its current row rather than the row it was first bound to.
            itemView.setOnClickListener { clickCallBack(adapterPosition) }
        }

        public override fun bind(t: TableAdapterViewData) {
            bindData(t)
        }

        private fun bindData(data: TableAdapterViewData) {
            super.bind(data)
            val tableData = data as TableViewData

            val name = itemView.findViewById<TextView>(R.id.room_fragment_item_name)
            // An empty table name shows a placeholder string instead of a blank cell.
            name.text =
                if (tableData.tableData.name.isEmpty())
                    itemView.context.getString(R.string.room_fragment_item_no_name)
                else
                    tableData.tableData.name

            val guests = itemView.findViewById<TextView>(R.id.room_fragment_item_guests)
            guests.text = guestCountText(tableData)

            val host = itemView.findViewById<TextView>(R.id.room_fragment_item_host)
            host.text = tableData.openOrderBaseInfo.hostName

            val timestamp = itemView.findViewById<TextView>(R.id.room_fragment_item_timestamp)
            // The time is stored in seconds, so 90 becomes Date(90000) in milliseconds. A null
            // time, or a null result from formatTime, leaves the cell empty.
            val time = tableData.timeCreatedInSeconds
            timestamp.text = if (time != null) {
                DateFormats.formatTime(Date(TimeUnit.SECONDS.toMillis(time))) ?: ""
            } else {
                ""
            }
        }

        private fun guestCountText(data: TableViewData): String {
            // With an open order the count comes from that order, for example 4 guests shows "4".
            // Without one it falls back to the table's own guest count.
            return if (data.hasOrder()) {
                data.openOrderBaseInfo.numGuests.toString()
            } else {
                data.tableData.getNumberOfGuests().toString()
            }
        }
    }

    companion object
}
