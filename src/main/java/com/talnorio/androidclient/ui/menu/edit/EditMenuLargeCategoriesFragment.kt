/*
 * Shows the category list inside the edit-menu screen. Its view model comes from the hosting
 * EditMenuActivity, so it is shared with the activity's other fragments. It hides the divider and
 * uses a white background, gray text and white selected text.
 */
package com.talnorio.androidclient.ui.menu.edit

import unnamed.talnorioGrayText
import unnamed.white
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.talnorio.androidclient.ui.menu.CategoriesFragment

import unnamed.MenuItemsViewModel
import unnamed.RegisterViewModel
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.gone

class EditMenuLargeCategoriesFragment : CategoriesFragment() {

    override fun getViewModel(): MenuItemsViewModel {
        // The cast throws ClassCastException if the fragment is hosted by any other context.
        return ViewModelProviders.of(getContext() as EditMenuActivity).get(MenuItemsViewModel::class.java)
    }

    override fun createViewModel(): RegisterViewModel {
        return getViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (requireView().findViewById<View>
        (ViewIds.fragment_categories_divider)).gone()
    }

    override val backgroundColor: Int get() {
        return white
    }

    override val textColor: Int get() {
        return talnorioGrayText
    }

    override val selectedTextColor: Int get() {
        return white
    }

}
