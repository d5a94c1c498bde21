/*
 * Lists initialSize numbered rows followed by one footer row, with the count kept in the shared
 * SelectCoursePositionData.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SelectItemAdapter(
    selectionData: SelectCoursePositionData
) : SelectionAdapter(selectionData)
{

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectionItemViewHolder, position)
    }



    /**
     * The footer sits right after the items: with initialSize 3, positions 0 to 2 are items and
     * position 3 is the footer.
     */
    override fun isFooterPosition(position: Int)= position== positionData.initialSize

    override fun getItemCount(): Int {
        return positionData.initialSize+ 1
    }


    fun bindItem(holder: SelectionItemViewHolder, position: Int) {

        if(isFooterPosition(position))
        {
            return bindTitle(holder)
        }

        // Numbers are 1-based, so position 0 shows the prefix followed by " 1".
        val displayText = positionData.itemTextData.prefix+" "+(position+1)

        (holder.itemView as TextView).text = displayText


        holder.updateSelectionTint(position)

        holder.setOnItemPositionClickListener(positionData.onClick)

    }

    /**
     * Inserts at the old footer index (3 when there are 3 items), then raises the count so the
     * footer moves to index 4.
     */
    override fun addItem() {
        notifyItemInserted(positionData.initialSize)
        positionData.initialSize+=1

    }




}
