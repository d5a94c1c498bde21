/*
 * Keeps a search-results category at the head of the category list, in step with the view model's
 * search-enabled flag. Once the view exists, an observer on that flag adds or removes the entry at
 * index 0 of the view model's shared list. It then tells the adapter about the changed rows. The
 * list is always changed before the adapter is notified, so adapter positions match the list.
 */
package com.talnorio.androidclient.ui.menu

import unnamed.midAnim
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.ui.common.BaseActivity

import unnamed.CategoryListFragment
import unnamed.RegisterViewModel
import com.talnorio.androidclient.R.id as ViewIds

open class CategoriesFragment : CategoryListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to the view's lifecycle, so it stops before the view goes away and
        // the later requireView calls have a view to use.
        categoryViewModel.getSearchEnabled().observe(viewLifecycleOwner,
                Observer<Boolean> { updateSearchCategory(it) })
    }

    private fun updateSearchCategory(searchEnabled: Boolean?) {
        // Before any categories are loaded nothing happens, so a search row is never the only
        // entry in the list.
        if (categoryViewModel.getCategoryList().size == 0) {
            return
        }

        if (searchEnabled == true) {
            showSearchCategory()
        } else if (categoryViewModel.hasSearchCategory()) {
            hideSearchCategory()
        }
    }

    private fun showSearchCategory() {
        // A repeated true from the flag must not insert a second search row.
        if (categoryViewModel.hasSearchCategory()) {
            return
        }

        addSearchCategory()
        // The selected row's position comes from the second element of indexPair and is redrawn,
        // together with the new row at 0.
        val position = categoryViewModel.getCategorySelection().indexPair.second
        val adapter = categoryFragmentAdapter
        adapter.notifyItemChanged(position)
        adapter.notifyItemInserted(0)

        // The list is scrolled back to the top after a midAnim delay so the new
        // search row at index 0 comes into view.
        requireView().findViewById<RecyclerView>(ViewIds.fragment_categories_recycler).postDelayed(
                { requireView().findViewById<RecyclerView>(ViewIds.fragment_categories_recycler).smoothScrollToPosition(0) }, midAnim)
    }

    private fun hideSearchCategory() {
        // removeSearchCategory already reports the removal at 0, so only the selected row is
        // refreshed here.
        removeSearchCategory()
        val position = categoryViewModel.getCategorySelection().indexPair.second
        val adapter = categoryFragmentAdapter
        adapter.notifyItemChanged(position)
    }

    private fun addSearchCategory() {
        val searchCategory = createSearchCategory()
        categoryViewModel.getCategoryList().add(0, searchCategory)
    }

    private fun removeSearchCategory() {
        categoryViewModel.getCategoryList().removeAt(0)
        categoryFragmentAdapter.notifyItemRemoved(0)
    }

    /**
     * The view model is scoped to the host activity, so other fragments of that activity share
     * this instance.
     */
    override fun createViewModel(): RegisterViewModel =
            ViewModelProviders.of(context as BaseActivity).get(RegisterViewModel::class.java)

    /**
     * The row is marked only by SEARCH_CATEGORY_ID, and its label comes from a string resource.
     */
    private fun createSearchCategory(): MenuCategory {
        return MenuCategory().apply {
            categoryId = MenuCategory.SEARCH_CATEGORY_ID
            categoryType = getString(R.string.SearchResults)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
