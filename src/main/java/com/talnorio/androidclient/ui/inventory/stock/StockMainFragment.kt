/*
 * Hosts a two-tab stock screen: onCreate builds a StockCountViewModel from the fragment arguments,
 * then onViewCreated raises the toolbar and joins a ViewPager2, its StockFragmentStateAdapter and
 * a TabLayout. A PageChangeListener shares that adapter and asks it to load the second page, using
 * a flag so that a run of scroll events triggers a single load.
 */
package com.talnorio.androidclient.ui.inventory.stock

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnorio.androidclient.R

import unnamed.InventoryViewModelFactory
import unnamed.StockCountViewModel
import unnamed.StockFragmentStateAdapter
import unnamed.StockTakeFragment

class StockMainFragment : StockTakeFragment() {

    override fun getLayoutResId(): Int= R.layout.stock_main_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here rather than in onViewCreated because setupPager reads the tab labels from
        // viewModel.
        setViewModel(
            ViewModelProvider(this, InventoryViewModelFactory(arguments))
                .get(StockCountViewModel::class.java)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyToolbarElevation()
        setupPager(requireView().findViewById(R.id.stock_fragment_inventory_viewpager))
    }

    private fun applyToolbarElevation() {
        val toolbar = requireView().findViewById<ConstraintLayout>(R.id.stock_fragment_toolbar)
        // getDimension returns a pixel value, which is what setElevation takes.
        ViewCompat.setElevation(toolbar, resources.getDimension(R.dimen.minor_elevation))
    }

    private fun setupPager(viewPager: ViewPager2) {
        // Index 0 titles the first tab and index 1 the second; TabTitleConfigurator indexes this
        // array by page position, so the adapter may expose at most two pages.
        val titles = arrayOf(
            viewPager.context.getString(viewModel.actionHandler.allProductsLabelRes),
            viewPager.context.getString(viewModel.actionHandler.stockTakeListLabelRes)
        )
        viewPager.adapter = StockFragmentStateAdapter(this)
        val adapter = viewPager.adapter as StockFragmentStateAdapter
        attachPageListener(viewPager, adapter)

        TabLayoutMediator(
            requireView().findViewById(R.id.stock_fragment_tabs),
            viewPager,
            TabTitleConfigurator(titles)
        ).attach()
    }

    private fun attachPageListener(pager: ViewPager2, adapter: StockFragmentStateAdapter) {
        pager.registerOnPageChangeCallback(PageChangeListener(adapter))
    }

    private class TabTitleConfigurator(private val titles: Array<String>) : TabLayoutMediator.TabConfigurationStrategy {

        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            tab.text = titles[position]
        }
    }

    // Tells the adapter to load the second page once; selecting the second page arms it again.
    private class PageChangeListener(private val adapter: StockFragmentStateAdapter) : ViewPager2.OnPageChangeCallback() {

        private var hasPendingLoad = true

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Position 0 with a positive offset means the pager sits between the first and second
            // pages, so a drag toward the second page starts its load before the page settles.
            if (position == 0 && positionOffset > 0)
                loadSecondPageOnce()
        }

        override fun onPageSelected(position: Int) {
            // Runs before the flag is reassigned, so selecting either page while a load is pending
            // still loads it; for example, a tab tap straight to page 1 loads first and then
            // re-arms.
            loadSecondPageOnce()
            hasPendingLoad = position == 1
        }

        private fun loadSecondPageOnce() {
            if (hasPendingLoad) {

                hasPendingLoad = false
                adapter.loadSecondPage()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}
