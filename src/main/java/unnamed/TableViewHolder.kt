/*
 * Binds one table row: its name, state, seated time and server each go into their own TextView
 * inside the item view. Row clicks are reported to the ItemClickListener2 together with the
 * holder's adapter position. Name and server use setColoredText, which colors the text before the
 * last two characters of the format string and bolds everything from there to the end.
 */
package unnamed

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData

class TableViewHolder(
    itemClickListener: ItemClickListener2,
    view: View
) : BaseViewHolder<TableViewData>(view) {

    init {
        // adapterPosition is read at click time, so a row that has moved reports its current
        // position.
        itemView.setOnClickListener { itemClickListener.onItemClick(itemView, adapterPosition) }
    }

    override fun bind(data: TableViewData) {
        bindName(itemView, data.tableData)
        bindState(itemView, data.tableData)
        bindSeatedTime(itemView, data.openOrderBaseInfo)
        bindServer(itemView, data.openOrderBaseInfo)
    }

    private fun bindName(view: View, data: TableData) {
        setColoredText(
            view.findViewById(R.id.table_list_item_name),
            R.string.table_view_table_name,
            data.name,
            talnorioLightText
        )
    }

    // Colors the label part of the format string and makes the inserted value bold
    private fun setColoredText(
        view: TextView,
        @StringRes placeholderId: Int,
        name: String,
        @ColorInt color: Int
    ) {
        val str = view.context.getString(placeholderId)
        val displayText = String.format(str, name)

        // Assumes the format string ends with a two-character placeholder. For example, with
        // "Table: %s" (length 9) the index is 7, so "Table: " is colored and the inserted value,
        // starting at 7, runs bold to the end of displayText.
        val index = str.length - 2

        val floorNameColor = ForegroundColorSpan(color)
        val boldSpan = StyleSpan(Typeface.BOLD)

        // BufferType.SPANNABLE makes the TextView hold a Spannable, which the cast below relies
        // on.
        view.setText(displayText, TextView.BufferType.SPANNABLE)
        view.text.let {
            (it as Spannable).apply {
                setSpan(floorNameColor, 0, index, 0)
                setSpan(boldSpan, index, displayText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun bindState(view: View, data: TableData) {
        val stateView = view.findViewById<TextView>(R.id.table_list_item_state)
        val state = data.toTableState()
        stateView.setText(stateView.context.getString(state.titleRes))
        // Only AVAILABLE shows green; every other state shows red.
        val color = if (state == TableState.AVAILABLE) {
            talnorioGreen
        } else {
            talnorioRed
        }
        stateView.setTextColor(color)
    }

    private fun bindSeatedTime(view: View, info: OpenOrderBaseInfo) {
        val time = info.orderCreationDate
        // With no creation date, the seated-time view shows the layout's placeholder again.
        if (time.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.table_list_item_seated_time).setText(R.string.Time)
            return
        }
        val date = DateFormats.parseDateTimeQuietly(time)
        view.findViewById<TextView>(R.id.table_list_item_seated_time)
            .setText(DateFormats.formatTime(date))
    }

    private fun bindServer(view: View, info: OpenOrderBaseInfo) {
        val hostName = info.hostName
        // An empty host name clears the server view.
        if (hostName.isEmpty()) {
            view.findViewById<TextView>(R.id.table_list_item_server).text = ""
            return
        }
        setColoredText(
            view.findViewById(R.id.table_list_item_server),
            R.string.table_order_server,
            info.hostName,
            talnorioLightText
        )
    }
}
