/*
 * Shows an array of help articles in a RecyclerView, one full-width button per article with the
 * article name as its label. The adapter also acts as the click listener its view holders call
 * back into, and a tap hands that article's body to the WebLauncher.
 */
package unnamed

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

class HelpArticleAdapter(
        private val data: Array<HelpArticle>,
        private val webDataOpener: WebLauncher
) : RecyclerView.Adapter<HelpArticleViewHolder>(), ItemClickListener2 {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpArticleViewHolder {
        // Builds the row in code with no layout file: a button with large-margin padding on every
        // side, the theme's selectable background for touch feedback, and text aligned to the
        // start and centred vertically.
        val textView = AppCompatButton(parent.context)
        val typedValue = TypedValue()
        textView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val largeMargin =
            textView.context.resources.getDimension(com.talnorio.androidclient.R.dimen.large_margin)
                .toInt()
        textView.setPadding(largeMargin, largeMargin, largeMargin, largeMargin)
        // Set background style
        textView.context.theme.resolveAttribute(
            androidx.appcompat.R.attr.selectableItemBackground,
            typedValue, true
        )
        textView.setBackgroundResource(typedValue.resourceId)
        // Set text style
        textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        return HelpArticleViewHolder(textView, this)
    }

    override fun onBindViewHolder(holder: HelpArticleViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    /**
     * The position comes from the view holder at click time, so it indexes the same array that was
     * bound.
     */
    override fun onItemClick(view: View, position: Int) {
        webDataOpener.open(data[position].body)
    }

}
