/*
 * RecyclerView adapter with one row per list element, each a description paired with a timestamp
 * in milliseconds. Item type, holder creation and binding all consult isHeaderPosition. That check
 * returns false for every value, so every row uses the cell layout and is bound from the element
 * at its own index.
 */
package unnamed

import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import java.util.ArrayList

class OfflineNetworkAdapter(private val data: ArrayList<Pair<String, Long>>) : RecyclerView.Adapter<OfflineViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineViewHolder = createHolder(parent, viewType)
    override fun onBindViewHolder(holder: OfflineViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Returns HEADER (0) or CELL (1); with no header rows, every position reports CELL.
     */
    override fun getItemViewType(position: Int): Int {
        val headerPosition = position.isHeaderPosition()
        return if (headerPosition) {
            HEADER
        } else {
            CELL
        }
    }

    // No row is currently treated as a header.
    private fun Int.isHeaderPosition(): Boolean {


        return false
    }

    /**
     * The check is applied to the view type rather than a position; because it is always false,
     * even viewType 0 inflates the cell layout.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): OfflineViewHolder {
        return if (viewType.isHeaderPosition()) {
            val view1 = LayoutInflater.from(parent.context).inflate(R.layout.network_offline_viewholder_header, parent, false)
            OfflineViewHolder(view1)
        } else {
            val view1 = LayoutInflater.from(parent.context).inflate(R.layout.network_offline_viewholder, parent, false)
            OfflineViewHolder(view1)
        }
    }

    /**
     * With no header rows offsetting the list, the adapter position is used directly as the data
     * index.
     */
    fun bindHolder(holder: OfflineViewHolder, position: Int) {
        if (!position.isHeaderPosition()) {
            val get = data[position]
            holder.bind(get)
        }
    }

    companion object {
        private const val CELL = 1
        private const val HEADER = 0
    }
}
