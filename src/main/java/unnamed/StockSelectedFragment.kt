/*
 * Shares its host's view model: onCreate takes it from the parent StockTakeFragment, and
 * onViewCreated wires the list, counts and save button to that model's live data and action
 * handler. The adapter gets the view model both as category source and as total listener. Saving
 * goes through the view model and closes the page on success.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R

/**
 * A page of a StockTakeFragment with the selected products, the amount counted for each, the
 * totals, and the button that hands the selection to the action handler.
 */
abstract class StockSelectedFragment : BaseLayoutFragment(), StockSelectedProductHolder.FocusNextListener {

    override fun getLayoutResId() = R.layout.stock_selected_products_fragment

    /**
     * Throws if the base view model was not set to a StockCountViewModel.
     */
    override val viewModel: StockCountViewModel
        get() = super.viewModel as StockCountViewModel

    abstract fun createAdapter(
        categoryMapGetter: StockCountViewModel,
        onTotalInventoryChangedListener: StockCountViewModel,
        focusListener: StockSelectedProductHolder.FocusNextListener
    ): BaseInventoryTakeAdapter

    /**
     * Shares the host's view model.
     */
    open fun initViewModel() {
        // The page must be a child of a StockTakeFragment; with any other parent, or none, the
        // cast throws.
        setViewModel((parentFragment as StockTakeFragment).viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate so the view model is set before onViewCreated reads it.
        initViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val handler = viewModel.actionHandler
        val adapter = createAdapter(viewModel, viewModel, this)
        view.findViewById<RecyclerView>(R.id.stock_selected_product_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.selectedProductsLiveData.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // Each emission is a count and a total; the labels come from the handler, so every stock
        // action words them its own way.
        viewModel.stockCountLiveData.observe(viewLifecycleOwner) { (count, total) ->
            view.findViewById<TextView>(R.id.stock_selected_product_count).text = getString(handler.productCountLabelRes, count)
            view.findViewById<TextView>(R.id.stock_selected_inventory_count).text = getString(handler.inventoryCountLabelRes, total.toPlainString())
        }
        view.findViewById<Button>(R.id.stock_selected_save).apply {
            setText(handler.saveRes)
            setOnClickListener {
                viewModel.saveSelection { result ->
                    if (result.isSuccess) activity?.onBackPressed() else showMessage(getString(R.string.error_inventory_save))
                }
            }
        }
    }

    /**
     * Moves focus to the next row's first field. If that row has no laid-out holder, as after the
     * last row or off screen, nothing happens.
     */
    override fun onFocusNext(position: Int) {
        val recycler = requireView().findViewById<RecyclerView>(R.id.stock_selected_product_recycler)
        (recycler.findViewHolderForAdapterPosition(position + 1) as? StockSelectedProductHolder)?.focusFirst()
    }
}
