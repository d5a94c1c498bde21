/*
 * Shows the inventory log for one product as a list filtered by a date range and a set of action
 * types, and opens the sale or return order behind a tapped row. The view model is built from the
 * fragment's arguments, and toolbar buttons open a multi-choice action dialog and a day-range
 * picker whose results flow back into it. Observers on the loading, date range and orders live
 * data drive the refresh spinner, the date label, and the switch between the list and the empty
 * message. A Sale or Return row loads its order details through the view model, stores them as the
 * order manager's active order, and only then starts ClosedOrderActivity.
 */
package com.talnorio.androidclient.ui.inventory

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.order.ClosedOrderActivity
import unnamed.BaseLayoutFragment
import unnamed.ValueCallback
import unnamed.DateRangeListener
import unnamed.ListChooserFragment
import unnamed.ChoiceMode
import unnamed.InventoryItemAdapter
import unnamed.ProductOrdersViewModel as InventoryItemViewModel
import unnamed.InventoryViewModelFactory
import unnamed.DayRangeFragment
import unnamed.DateRange
import unnamed.InventoryAction
import unnamed.InventoryLogItem
import unnamed.Logger
import unnamed.ViewUtil
import unnamed.CallbackType as ResultDelivery
import unnamed.setup as setupPullToRefresh
import unnamed.show
import unnamed.doTransaction
import unnamed.retrieveActivity
import unnamed.gone
import unnamed.visible
import unnamed.visibleAlpha
import unnamed.get

class InventoryItemFragment : BaseLayoutFragment(), ValueCallback, DateRangeListener {
    override fun getLayoutResId() = R.layout.inventory_item_fragment

    /**
     * Receives the indexes checked in the chooser opened by showActionsDialog; the key is ignored
     * because that chooser is always opened with an empty key.
     */
    override fun onValues(checkedIndexes: IntArray, key: String) {
        viewModel.updateSelectedActions(checkedIndexes)
    }

    override val viewModel: InventoryItemViewModel
        get() = super.viewModel as InventoryItemViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without an arguments bundle, since the factory needs
        // it.
        val factory = InventoryViewModelFactory(arguments!!)
        setViewModel(ViewModelProvider(this, factory).get(InventoryItemViewModel::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.inventory_item_fragment_toolbar))
        bindHeaderLabels()
        setupRecycler(view.findViewById(R.id.inventory_item_fragment_recycler))
        // Pulling to refresh reloads orders for the current range and filters.
        view.findViewById<SwipeRefreshLayout>(R.id.inventory_item_fragment_swipe_layout).setupPullToRefresh { viewModel.loadOrders() }

        view.findViewById<ImageButton>(R.id.inventory_item_fragment_toolbar_filter).setOnClickListener {
            showActionsDialog()
        }

        setupDateButton()

        observeViewModel()
    }

    private fun showActionsDialog() {
        val listChooser = ListChooserFragment.newInstance(viewModel.getActionFilters(), "",
                ResultDelivery.Target, getString(R.string.InventoryActionsTitle), ChoiceMode.MultiChoice)
        // The target fragment plus ResultDelivery.Target is how the chooser's selection reaches
        // onValues.
        listChooser.setTargetFragment(this, 0)
        parentFragmentManager.doTransaction {
            add(listChooser, ListChooserFragment::class.java.name)
        }
    }

    override fun onRangeSelected(dateRange: DateRange) {
        // Setting the value fires the date range observer, which relabels the button and reloads
        // orders.
        viewModel.dateRangeLiveData.value = dateRange
    }

    private fun setupDateButton() {
        requireView().findViewById<Button>(R.id.inventory_item_fragment_toolbar_date).setOnClickListener {
            // Assumes the view model already holds a range; a null value throws here.
            val range = viewModel.dateRangeLiveData.value!!
            val fragment = DayRangeFragment.newInstance(range, this)
            fragment.show(parentFragmentManager)
        }
    }

    private fun bindHeaderLabels() {
        val head = requireView().findViewById<View>(R.id.inventory_item_fragment_header)

        //common
        head.findViewById<TextView>(R.id.inventory_item_holder_date).text = getString(R.string.Date)
        head.findViewById<TextView>(R.id.inventory_item_holder_employee).text = getString(R.string.Employee)

        head.findViewById<TextView>(R.id.inventory_item_holder_action).text = getString(R.string.Action)
        head.findViewById<TextView>(R.id.inventory_item_holder_change).text = getString(R.string.Change)


        // columns that not every header layout has
        head.findViewById<TextView>(R.id.inventory_item_holder_time)?.text = getString(R.string.Time)
        head.findViewById<TextView>(R.id.inventory_item_holder_starting)?.text = getString(R.string.StartingQuantity)
        head.findViewById<TextView>(R.id.inventory_item_holder_end)?.text = getString(R.string.EndQuantity)

        // Hides the header's chevron if that view exists.
        head.findViewById<ImageView>(R.id.inventory_holder_chevron)?.gone()
    }

    private fun setupRecycler(findViewById: RecyclerView) {
        // Only the tapped item is used; the adapter's first two callback arguments are ignored.
        val adapter = InventoryItemAdapter { _, _, inventoryItem ->
            openItem(inventoryItem)
        }
        findViewById.adapter = adapter
        findViewById.layoutManager = LinearLayoutManager(findViewById.context)
    }

    private fun openItem(item: InventoryLogItem) {
        // Actions are compared by code, and only Sale and Return open an order; any other action
        // is just logged.
        when (item.action) {
            InventoryAction.Sale.code -> {
                viewSaleOrder(item)
            }

            InventoryAction.Return.code -> {
                viewReturnOrder(item)
            }

            else -> {
                Logger.warn("Type not supported ${item.action}")
            }
        }
    }

    private fun loadOrder(item: InventoryLogItem, isReturn: Boolean = false, callback: ((OrderDetails) -> Unit)) {

        Logger.debug("Retrieve order for $item")
        val vm = viewModel
        // Shows the refresh spinner through the loading observer; it is cleared in the callback
        // before the failure check, so it stops on both success and failure.
        vm.loadingLiveData.postValue(true)

        vm.loadOrderDetails(item, isReturn) { orderDetails ->
            vm.loadingLiveData.postValue(false)
            // On failure the user sees a snackbar and the callback is never run, so no activity
            // opens.
            if (orderDetails.isFailure) {
                ViewUtil.showSnackbar(retrieveActivity(), getString(R.string.inventory_error_cant_load_order))
                return@loadOrderDetails
            }

            callback(orderDetails.get())
        }
    }

    private fun viewSaleOrder(item: InventoryLogItem) {
        loadOrder(item) {
            openClosedOrder(it)
        }
    }

    private fun observeViewModel() {
        val vm = viewModel

        vm.loadingLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.inventory_item_fragment_swipe_layout).isRefreshing = it
        }

        // LiveData also delivers an existing value when observation starts, so this observer can
        // trigger the first load as well as reloads after each range change.
        vm.dateRangeLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<Button>(R.id.inventory_item_fragment_toolbar_date).text = it.toString()
            viewModel.loadOrders()
        }

        vm.ordersLiveData.observe(viewLifecycleOwner) { orders ->
            if (orders.isEmpty()) {
                onNoItemsRequested()
                return@observe
            }

            requireView().findViewById<TextView>(R.id.inventory_item_fragment_no_items_textview)
                    .gone()

            requireView().findViewById<LinearLayout>(R.id.inventory_item_fragment_swipe_layout_container)
                    .visible()

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.inventory_item_fragment_recycler)


            (recyclerView.adapter as InventoryItemAdapter).submitList(orders)
        }
    }

    private fun onNoItemsRequested() {
        requireView().findViewById<LinearLayout>(R.id.inventory_item_fragment_swipe_layout_container)
                .gone()

        requireView().findViewById<TextView>(R.id.inventory_item_fragment_no_items_textview)
                .visibleAlpha()

    }

    private fun openClosedOrder(orderDetails: OrderDetails) {
        val store = talnorio.getInstance().orderManager
        // The details are handed over through the shared order manager rather than the intent, so
        // they must be assigned before the activity is started.
        store.activeOrder = orderDetails

        val activity = retrieveActivity()
        activity.startActivity(Intent(activity, ClosedOrderActivity::class.java))
    }

    private fun viewReturnOrder(item: InventoryLogItem) {
        loadOrder(item, true) {
            openClosedOrder(it)
        }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.setNavigationOnClickListener {
            retrieveActivity().onBackPressed()
        }

        // The toolbar title is the name of the view model's product.
        requireView().findViewById<TextView>(R.id.inventory_item_fragment_toolbar_title)
                .text = viewModel.product.name

    }

    companion object
}
