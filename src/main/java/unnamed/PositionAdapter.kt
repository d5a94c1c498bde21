/*
 * Fills a selection list whose row 0 is a "Table" row, rows 1 to initialSize are numbered items,
 * and the last row is the footer. Item rows show the prefix and their own index and pass clicks to
 * onClick. The Table row passes clicks to onClickHeader. addItem grows initialSize, so the footer
 * moves down one row. With initialSize 3 there are 5 rows: 0 Table, 1–3 items, 4 footer.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R

class PositionAdapter(selectionData: SelectCoursePositionData) : SelectionAdapter(selectionData) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectionItemViewHolder, position)
    }

    fun bindItem(holder: SelectionItemViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            bindTableRow(holder, position)
        } else if (isFooterPosition(position)) {
            bindTitle(holder)
        } else {
            // The row index is the displayed number itself, so with prefix P row 2 reads "P 2".
            val value = position
            val pos = selectionData.itemTextData.prefix + " " + value
            (holder.itemView as TextView).text = pos
            holder.updateSelectionTint(position)
            holder.setOnItemPositionClickListener(selectionData.onClick)
        }
    }

    private fun bindTableRow(selectionHolder: SelectionItemViewHolder, position: Int) {
        (selectionHolder.itemView as TextView).run {
            text = context.getString(R.string.Table)
        }
        // Clicking the table row goes to onClickHeader, which selects row 0.
        selectionHolder.setOnItemClickListener(selectionData.onClickHeader)
        selectionHolder.updateSelectionTint(position)
    }

    override fun addItem() {
        // The new last item takes the old footer's index. With initialSize 3 it becomes 4, the
        // insert is at 4, and the footer moves to 5.
        selectionData.initialSize += 1
        notifyItemInserted(selectionData.initialSize)

    }

    override fun getItemCount(): Int {
        // One extra row for the footer.
        // Another extra row for first, 'table' position.
        return selectionData.initialSize + 2
    }

    override fun isFooterPosition(position: Int): Boolean {
        return position == selectionData.initialSize + 1 // footer is last row
    }

    companion object {
        /**
         * The header depends only on the index, never on the data, so this needs no adapter
         * instance.
         */
        fun isHeaderPosition(position: Int): Boolean {
            return position == 0
        }
    }


}
