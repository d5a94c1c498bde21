/*
 * Fills one offline row. The pair's first value becomes the description, and its second, read as
 * epoch milliseconds, becomes a formatted date.
 */
package unnamed

import com.talnorio.androidclient.R.id as ViewIds
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

class OfflineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(pair: Pair<String, Long>) {
        // Views are looked up on every bind rather than cached in the holder.
        itemView.findViewById<AppCompatTextView>(ViewIds.network_offline_description).text = pair.first
        val networkOfflineDate = itemView.findViewById<AppCompatTextView>(ViewIds.network_offline_date)
        networkOfflineDate.text = DateFormats.formatLongDateTime(Date(pair.second))
    }
}
