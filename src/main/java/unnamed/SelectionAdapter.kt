/*
 * Base list adapter that asks its subclass which positions are footers, picks the matching layout,
 * and builds holders through SelectionItemViewHolder.create with the shared selection data.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R

abstract class SelectionAdapter(
    protected val selectionData: SelectCoursePositionData
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Returns the same object as selectionData, so size changes made through either name are seen
     * by both.
     */
    protected val positionData: SelectCoursePositionData
        get() = selectionData

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }


    companion object
    {

    }


    override fun getItemViewType(position: Int): Int {
        // The layout resource id itself serves as the view type, so createItemHolder receives a
        // layout id as i.
        return if(isFooterPosition(position)) R.layout.select_position_item_footer else R.layout.select_position_item_reg
    }


    abstract fun isFooterPosition(position: Int): Boolean




    open fun createItemHolder(parent: ViewGroup, i: Int)= SelectionItemViewHolder.create(parent, i, selectionData)

    abstract fun addItem()








    /**
     * Footer rows show the footer text, and a tap on them calls onClickAdd instead of the
     * per-position onClick.
     */
    fun bindTitle(holder: SelectionItemViewHolder) {

        (holder.itemView as TextView).text = selectionData.itemTextData.footer

        holder.setOnItemClickListener(selectionData.onClickAdd)

    }
}
