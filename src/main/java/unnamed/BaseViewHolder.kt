package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item of type T. The adapter calls bind with the row's item; a row may
 * also carry the adapter's click listener (view, position, item).
 */
open class BaseViewHolder<T>(
    val view: View,
    protected val clickListener: ((View, Int, T) -> Unit)? = null
) : RecyclerView.ViewHolder(view) {

    open fun bind(item: T) {}
}
