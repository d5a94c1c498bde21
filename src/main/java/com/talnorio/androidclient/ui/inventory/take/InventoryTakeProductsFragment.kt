/*
 * Product list fragment for an inventory take: it gives its base StockSelectedFragment an
 * InventoryAdapter and takes its InventoryTakeViewModel from the parent fragment's store. Once the
 * view is built, it hides the count container and the difference header.
 */
package com.talnorio.androidclient.ui.inventory.take

import com.talnorio.androidclient.R
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import unnamed.BaseInventoryTakeAdapter
import unnamed.InventoryAdapter
import unnamed.InventoryTakeViewModel
import unnamed.InventoryViewModelFactory
import unnamed.StockCountViewModel
import unnamed.StockSelectedFragment
import unnamed.StockSelectedProductHolder
import unnamed.gone

class InventoryTakeProductsFragment : StockSelectedFragment() {

    override fun createAdapter(
        categoryMapGetter: StockCountViewModel,
        onTotalInventoryChangedListener: StockCountViewModel,
        focusListener: StockSelectedProductHolder.FocusNextListener
    ): BaseInventoryTakeAdapter = InventoryAdapter(
        categoryMapGetter,
        onTotalInventoryChangedListener,
        focusListener
    )

    override fun initViewModel() {
        // This fragment must have a parent fragment, or the !! throws. The view model is scoped to
        // the parent's store, so an instance of this class already created there is returned as is
        // and the argument-less factory is not used; both fragments then share one instance.
        setViewModel(ViewModelProvider(
            parentFragment?.let { it as ViewModelStoreOwner }!!
            , InventoryViewModelFactory())
            .get(InventoryTakeViewModel::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getView()!!.findViewById<View>(R.id.stock_selected_product_count_container) as ConstraintLayout).gone()
        (getView()!!.findViewById<View>(R.id.selected_product_holder_header_diff) as TextView).gone()
    }
}
