/*
 * Binds a HelpArticle to a row by showing its name, and on each tap reports the holder's current
 * adapter position to the listener.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class HelpArticleViewHolder(
        view: View,
        val onItemClickListener: ItemClickListener2
) : RecyclerView.ViewHolder(view) {
    fun bind(article: HelpArticle) {
        val textView = itemView as TextView
        textView.text = article.name

        itemView.setOnClickListener {
            onItemClickListener.onItemClick(itemView, adapterPosition)
        }
    }
}
