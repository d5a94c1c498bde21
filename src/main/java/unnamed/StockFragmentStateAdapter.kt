package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The two pages of a stock action: all products to pick from, then the selected products.
 */
class StockFragmentStateAdapter(private val host: StockTakeFragment) : FragmentStateAdapter(host) {

    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) StockProductFragment() else StockSelectedProductsFragment()

    /**
     * Brings the totals of the selected products up to date as their page comes into view.
     */
    fun loadSecondPage() {
        host.viewModel.recalculateTotal()
    }
}
