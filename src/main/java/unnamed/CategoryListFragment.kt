/*
 * Base for fragments that show menu categories in a RecyclerView backed by a RegisterViewModel
 * supplied by the subclass. onCreate stores that view model. onViewCreated colors the root, builds
 * a CategoryAdapter from the overridable colors, attaches it and starts observing the category
 * selection. Row clicks go to the view model's selectIndex, and the observer rebinds the affected
 * rows and scrolls.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.R.id as Id
import unnamed.RegisterViewModel as RegisterActivityViewModel

/**
 * Super class for the menu category fragments.
 * Creates and displays the ViewHolders that show the menu categories.
 */
abstract class CategoryListFragment : BaseFragment(), ItemClickListener2 {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads categoryViewModel through the cast below.
        setViewModel(createViewModel())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?)
        : View? {
        return inflater.inflate(R.layout.categories_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(backgroundColor)
        // Order matters here, because the recycler view and the observer both use the adapter this
        // call assigns.
        setupAdapter()
        setupRecyclerView()
        observeCategories()
    }


    /**
     * Assigned in setupAdapter; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var categoryFragmentAdapter: CategoryAdapter

    private fun setupAdapter()
    {
        val colorData = CategoryColorData(
                backgroundColor = ColorState(talnorioBlue, transparent),
                textColor = ColorState(selectedTextColor, textColor)
        )

        categoryFragmentAdapter = CategoryAdapter(
                viewModel = categoryViewModel,
                onItemClickListener = this,
                menuCategoryAdapterColorData = colorData
        )
    }

    private fun setupRecyclerView()
    {
        val recyclerView = requireView().findViewById<RecyclerView>(Id.fragment_categories_recycler)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // Passing true makes the recycler view recycle any views held by a previous adapter
            // rather than keep them.
            swapAdapter(categoryFragmentAdapter, true)
        }
    }


    private fun observeCategories()
    {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // added again on the next onViewCreated.
        categoryViewModel.getCategorySelection().observe(viewLifecycleOwner, Observer {
            category ->
                Logger.debug("New category selected: $category")

                // The pair is (previous, selected). A selected position of -1 skips the scroll below.
                val newOld = categoryViewModel.getCategorySelection().indexPair
                val newCat = newOld.first
                val oldCat = newOld.second

                // do nothing if no change
                if(oldCat == newCat) return@Observer

                val adapter = categoryFragmentAdapter

                // notify both of the items
                adapter.apply{
                    // Rebinding both rows lets the adapter recompute each row's colors.
                    notifyItemChanged(oldCat)
                    notifyItemChanged(newCat)
                }

                // scroll to that item
                if (oldCat != -1) {
                    val recyclerView = requireView().findViewById<RecyclerView>(Id.fragment_categories_recycler)
                    recyclerView.smoothScrollToPosition(oldCat)
                }
        })
    }

    abstract fun createViewModel(): RegisterActivityViewModel

    override fun getViewModel(): Any = this.categoryViewModel

    open val categoryViewModel: RegisterActivityViewModel
        get()
        {
            // Reads super.getViewModel() because the override above returns this property, so
            // calling it here would recurse. The cast holds because onCreate stores the
            // RegisterViewModel returned by createViewModel().
            return super.getViewModel() as RegisterActivityViewModel
        }

    /**
     * Only the root view's background uses this color; row colors come from the ColorState pairs
     * built in setupAdapter.
     */
    protected open val backgroundColor: Int
        get() = talnorioDarkHighlight
    protected open val textColor: Int
        get() = talnorioLightAccent
    protected open val selectedTextColor: Int
        get() = white

    override fun onItemClick(view: View, position: Int)
    {
        if(shouldIgnoreClick(position)) return

        // The returned pair is discarded, so row updates come only from the selection observer.
        getSelectionPair(position)
    }

    private fun shouldIgnoreClick(position: Int): Boolean
    {
        // Position 0 is ignored only when the view model reports a search category; otherwise row
        // 0 is selectable like any other.
        return position == 0 &&
                categoryViewModel.hasSearchCategory()
    }

    protected fun getSelectionPair(position: Int): Pair<Int, Int>
    {
        return categoryViewModel.selectIndex(position)
    }
}
