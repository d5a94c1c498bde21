/*
 * Shows the stock product list with a fixed header row and two counters, fed by the view model's
 * live data. The base class supplies the recycler and view model, while this class gives the
 * layout and recycler IDs and fills in the header row once the view exists. It also installs a
 * StockProductsAdapter whose row clicks call toggleSelection, and observes productsLiveData and
 * countersLiveData. The product observer casts the recycler's adapter directly, so setupRecycler
 * must have set a StockProductsAdapter on that recycler before any list arrives.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R

class StockProductFragment : BaseStockTakeFragment() {

    override val recyclerId: Int = R.id.stock_product_recycler

    override val layoutId: Int = R.layout.stock_product_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the view exists because setupHeaders reaches it through requireView.
        setupHeaders()
    }

    private fun setupHeaders() {
        // Header cells get column titles from string resources instead of product data. The header
        // checkbox is hidden, unchecked and given a listener that does nothing.
        requireView().findViewById<View>(R.id.stock_product_headers).apply {
            findViewById<AppCompatCheckBox>(R.id.stock_product_holder_checkbox).inVisible()
            setBackgroundColor(white)
            findViewById<AppCompatCheckBox>(R.id.stock_product_holder_checkbox).setOnCheckedChangeListener(NoOpCheckedListener)
            findViewById<TextView>(R.id.stock_product_holder_category).text = getString(R.string.Category)
            findViewById<TextView>(R.id.stock_product_holder_name).text = getString(R.string.Name)
            findViewById<TextView>(R.id.stock_product_holder_item_number).text = getString(R.string.ItemNum)
            findViewById<TextView>(R.id.stock_product_holder_barcode).text = getString(R.string.Barcode)
            findViewById<TextView>(R.id.stock_product_holder_quantity).text = getString(R.string.CurrentQuantity)
            findViewById<AppCompatCheckBox>(R.id.stock_product_holder_checkbox).isChecked = false
        }
    }

    /**
     * This is one stateless shared instance, so checking or unchecking the header box has no
     * effect.
     */
    private object NoOpCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {}
    }

    override fun observeViewModel() {
        viewModel.apply {
            productsLiveData.observe(this@StockProductFragment) { productList ->
                val adapter = requireView().findViewById<RecyclerView>(R.id.stock_product_recycler).adapter as StockProductsAdapter
                Logger.debug("New StockProducts submitted with ${productList.size} size")
                adapter.submitList(productList)
            }
            // The counters value is destructured into the total and selected counts, and each is
            // formatted into the string resource chosen by the action handler.
            countersLiveData.observe(this@StockProductFragment) { (productCount, selectedProductCount) ->
                requireView().findViewById<TextView>(R.id.stock_fragment_product_count).text = getString(viewModel.actionHandler.productCountTextRes, productCount)
                requireView().findViewById<TextView>(R.id.stock_fragment_inventory_count).text = getString(viewModel.actionHandler.selectedProductsRes, selectedProductCount)
            }
        }
    }

    override fun RecyclerView.setupRecycler() {
        this.layoutManager = LinearLayoutManager(this.context)
        // Each row click logs the product name and toggles that holder's selection in the view
        // model.
        this.adapter = StockProductsAdapter { stockProductHolder ->
            Logger.debug("OnSelected ${stockProductHolder.product.name}")
            viewModel.apply {
                toggleSelection(stockProductHolder)
            }
        }
    }

}
