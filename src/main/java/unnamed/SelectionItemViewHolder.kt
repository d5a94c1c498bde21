/*
 * Binds one selectable row whose background tint shows whether its Int value is the one currently
 * chosen in a shared SelectCoursePositionData; clicks hand that shared object, and optionally the
 * row's adapter position, to a callback.
 */
package unnamed

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat

class SelectionItemViewHolder(view: View, private val selectionData: SelectCoursePositionData) : BaseViewHolder<Int>(view)
{
    fun updateSelectionTint(data: Int)
    {
        // Example: if chosen() returns 3, the row bound to 3 is tinted talnorioBlue and every
        // other row talnorioDarkHighlight.
        val color =
                if (selectionData.chosen() == data)
                    talnorioBlue
                else
                    talnorioDarkHighlight

        ViewCompat.setBackgroundTintList(itemView, ColorStateList.valueOf(color))
    }

    fun setOnItemClickListener(listener: (selectionData: SelectCoursePositionData) -> Unit)
    {
        itemView.setOnClickListener { listener(selectionData) }
    }

    /**
     * Both setters install the item view's single click listener, so whichever is called last
     * wins; adapterPosition is read when the click happens.
     */
    fun setOnItemPositionClickListener(listener: (selectionData: SelectCoursePositionData, position: Int) -> Unit)
    {
        itemView.setOnClickListener { listener(selectionData, adapterPosition) }
    }

    companion object
    {
        fun create(parent: ViewGroup, layoutRes: Int, selectionData: SelectCoursePositionData): SelectionItemViewHolder
        {
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return SelectionItemViewHolder(view, selectionData)
        }
    }
}
