/*
 * Stock-take screen that creates an InventoryTakeViewModel from the fragment arguments in onCreate
 * and exposes it, through the narrowed viewModel property, to code that expects that type.
 */
package com.talnorio.androidclient.ui.inventory.take

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.talnorio.androidclient.R

import unnamed.InventoryTakeViewModel
import unnamed.InventoryViewModelFactory
import unnamed.StockTakeFragment

class InventoryTakeFragment : StockTakeFragment() {

    override fun getLayoutResId(): Int = R.layout.inventory_take_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViewModel(ViewModelProvider(this, InventoryViewModelFactory(arguments))
            .get(InventoryTakeViewModel::class.java))
    }

    /**
     * The cast holds only because onCreate sets an InventoryTakeViewModel, so read this only after
     * onCreate.
     */
    override val viewModel: InventoryTakeViewModel
        get() = super.viewModel as InventoryTakeViewModel
}
