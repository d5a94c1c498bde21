/*
 * Shows the product editor for the large edit-menu layout without its category changer. The flag
 * is set and the button hidden before the superclass onViewCreated runs.
 */
package com.talnorio.androidclient.ui.menu.edit

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import unnamed.EditProductsFragment
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.gone

class EditMenuLargeProductsFragment : EditProductsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCategoryChangerVisible(false)

        (requireView().findViewById<AppCompatButton>(ViewIds.edit_product_category_changer)).gone()

        super.onViewCreated(view, savedInstanceState)

    }
}
