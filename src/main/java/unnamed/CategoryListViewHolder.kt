/*
 * Holds one category row. bind writes the category name and picks background and text colors from
 * ColorState pairs shared by all holders. A tap on the row reports the holder's adapter position
 * to the given listener.
 */
package unnamed

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.R.id as Id

// assumes textview @id menu_category_view
class CategoryListViewHolder(view: View, private val onItemClickListener: ItemClickListener2) :
    RecyclerView.ViewHolder(view),
    View.OnClickListener
{
    companion object {
        /**
         * This lives in the companion, so a setter call recolors every holder on its next bind.
         */
        private var backgroundColors = ColorState<Int>(-1, -1)
        private var textColors = ColorState<Int>(-1, -1)

        fun setBackgroundColors(colors: ColorState<Int>) {
            backgroundColors = colors
        }

        fun setTextColors(colors: ColorState<Int>) {
            textColors = colors
        }
    }
    init {
        view.setOnClickListener(this)
    }

    fun bind(category: MenuCategory, selected: Boolean) {
        val name = category.categoryType
        val view = itemView.findViewById<AppCompatTextView>(Id.menu_category_view)
        view.text = name
        // Set before the colors below are read, since both getters pick by this flag.
        this.selected = selected

        // set background color
        itemView.setBackgroundColor(backgroundColor)

        // set text color
        itemView.findViewById<AppCompatTextView>(Id.menu_category_view)
            .setTextColor(textColor)
    }

    private var selected = false


    private val backgroundColor: Int
        get() = backgroundColors.pick(selected)

    private val textColor: Int
        get() = textColors.pick(selected)

    override fun onClick(v: View) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
        // position, and that value is forwarded unchanged.
        onItemClickListener.onItemClick(v, adapterPosition)
    }
}
