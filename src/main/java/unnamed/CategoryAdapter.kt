/*
 * Adapts a CategoryDataSource into a RecyclerView of category rows. Construction pushes the given
 * colors into CategoryListViewHolder. Each bind passes a holder its category and an edge flag, and
 * every row click goes from the holder to this adapter and then on to the supplied listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory

/**
 * The colors go into CategoryListViewHolder's companion, so every holder shares them and the last
 * adapter built sets them for all.
 */
class CategoryAdapter(
        private val viewModel: CategoryDataSource,
        private val onItemClickListener: ItemClickListener2,
        menuCategoryAdapterColorData: CategoryColorData
) : RecyclerView.Adapter<CategoryListViewHolder>(),
        ItemClickListener2
{

    init{
        // This must run before any holder binds, because bind reads the shared colors.
        applyColorData(menuCategoryAdapterColorData)
    }

    private fun isSearchCategoryFirst(): Boolean
    {
        // Indexes element 0 directly, which is safe here because callers reach it only while
        // binding a real position, so the list is non-empty.
        return viewModel.currentCategories[0].categoryId == MenuCategory.SEARCH_CATEGORY_ID
    }

    private fun applyColorData(colorData: CategoryColorData)
    {
        CategoryListViewHolder.setBackgroundColors(colorData.backgroundColor)
        CategoryListViewHolder.setTextColors(colorData.textColor)
    }

    override fun getItemCount(): Int = viewModel.currentCategories.size

    override fun onBindViewHolder(holder: CategoryListViewHolder, position: Int)
    {
        bindCategory(holder, position)
    }

    fun bindCategory(holder: CategoryListViewHolder, position: Int)
    {
        val category = viewModel.currentCategories[position]
        // The edge flag is passed as bind's selected argument, so the edge row draws with the
        // selected colors.
        holder.bind(category, isEdgeItem(position))
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CategoryListViewHolder
    {
        return createHolder(group, viewType)
    }

    private fun isEdgeItem(position: Int): Boolean
    {
       val first = 0
        val last = viewModel.lastIndex
        // Only one end counts. With lastIndex 4 and no search category first, position 4 is the
        // edge; with the search category first, position 0 is the edge instead. lastIndex comes
        // from the data source, not from currentCategories.size.
        return position == first && isSearchCategoryFirst() ||
                position == last && !isSearchCategoryFirst()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CategoryListViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.category_fragment_holder, parent, false)
        // Each holder gets this adapter, not the outer listener, so its clicks pass through
        // onItemClick below.
        return CategoryListViewHolder(itemView, this)
    }

    override fun onItemClick(view: View, position: Int)
    {
        onItemClickListener.onItemClick(view, position)
    }
}
