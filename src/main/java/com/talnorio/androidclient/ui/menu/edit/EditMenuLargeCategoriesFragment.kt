package com.talnorio.androidclient.ui.menu.edit

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.talnorio.androidclient.ui.menu.CategoriesFragment

import unnamed.MenuItemsViewModel
import unnamed.RegisterViewModel
import unnamed.ThemeResources
import unnamed.ViewIds
import unnamed.setGone

/**
 * Categories column for the large edit-menu layout, with its own colors.
 */
class EditMenuLargeCategoriesFragment : CategoriesFragment() {

    fun getViewModel(): MenuItemsViewModel {
        // Scoped to the hosting EditMenuActivity so sibling fragments share one instance; throws
        // if the context is another activity.
        return ViewModelProviders.of(getContext() as EditMenuActivity).get(MenuItemsViewModel::class.java)
    }

    override fun createViewModel(): RegisterViewModel? {
        return getViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The divider is hidden in this layout.
        setGone(requireView().findViewById<View>
        (ViewIds.fragment_categories_divider))
    }

    override fun getBackgroundColor(): Int {
        return ThemeResources.white2
    }

    override fun getTextColor(): Int {
        return ThemeResources.talnorioGrayText2
    }

    override fun getSelectedTextColor(): Int {
        return ThemeResources.white2
    }

}
