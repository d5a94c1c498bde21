/*
 * Shows the active order's items and footer, fed by an order-details view model. Init inflates the
 * layout, marks the lifecycle RESUMED, sets up a display-only item list and then subscribes. Each
 * emission either rebinds the list and footer and scrolls, or clears them on null. Views are
 * looked up once and kept in a map.
 */
package com.talnorio.androidclient.ui.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.order.OrderItem
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.order.OrderFooterView
import com.talnorio.androidclient.ui.order.OrderItemsRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.OrderDetailsViewModel
import unnamed.OrderItemsAdapter

internal class OrderPresentationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LifeCycleViewGroup(context, attrs, defStyleAttr), LifecycleOwner {

    private val viewModelLazy = lazy { OrderDetailsViewModel() }
    private val viewModel by viewModelLazy

    init {
        inflate(context, R.layout.cfd_order_layout, this)
        // Marking RESUMED before attachment makes the observer registered below active at once,
        // rather than after onAttachedToWindow.
        myLifecycle.markState(Lifecycle.State.RESUMED)
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * Posts DESTROYED to the main thread because finalize runs on the garbage collector's
     * finalizer thread, not the UI thread.
     */
    protected fun finalize() {
        GlobalScope.launch(Dispatchers.Main) {
            myLifecycle.markState(Lifecycle.State.DESTROYED)
        }
    }

    private fun setupRecyclerView() {
        val orderRecyclerView = findCachedView(R.id.cfd_order_recycler) as OrderItemsRecyclerView
        val ordersManager = talnorio.getInstance().orderManager

        orderRecyclerView.setOrderDetails(ordersManager.activeOrder)
        // Items cannot be selected, toggles are ignored and payment mode is off, so the list is
        // display-only.
        orderRecyclerView.setUp(object : OrderItemsAdapter.ItemStateProvider {
            override fun isSelectable(): Boolean {
                return false
            }

            override fun onItemToggled(orderItem: OrderItem?) {}

            override fun isPaymentMode(): Boolean {
                return false
            }

        })
    }

    private fun observeViewModel() {
        // Bound to this view's own lifecycle, so LiveData drops the observer once the state
        // reaches DESTROYED.
        viewModel.orderDetails.observe(this, Observer<OrderDetails?> { orderDetails ->
            if (orderDetails != null) {
                displayOrder(orderDetails)
            } else {
                resetView()
            }
        })
    }

    private fun displayOrder(orderDetails: OrderDetails) {
        val orderRecycler = findCachedView(R.id.cfd_order_recycler) as OrderItemsRecyclerView
        orderRecycler.orderItemAdapter.updateOrderDetails(orderDetails)
        // All sections are refreshed first, so the scroll posted next runs against the new items.
        orderRecycler.orderItemAdapter.notifyAllSectionsDataSetChanged()
        scrollToLastItem(orderRecycler, orderDetails)
        (findCachedView(R.id.cfd_order_footer) as OrderFooterView).bindOrderDetails(orderDetails)
    }

    private fun scrollToLastItem(orderRecycler: OrderItemsRecyclerView, orderDetails: OrderDetails) {
        // Runs 300 ms later, after the refresh. 5 items scroll to position 4, and with fewer than
        // two items nothing scrolls.
        orderRecycler.postDelayed({
            val lastIndex: Int = orderDetails.orderItems.size - 1
            if (lastIndex > 0) {
                orderRecycler.smoothScrollToPosition(lastIndex)
            }
        }, 300)
    }

    private fun resetView() {
        val orderRecycler = findCachedView(R.id.cfd_order_recycler) as OrderItemsRecyclerView
        // On null the adapter gets no new details, only a refresh, and the footer is bound to
        // null.
        orderRecycler.orderItemAdapter.notifyAllSectionsDataSetChanged()
        (findCachedView(R.id.cfd_order_footer) as OrderFooterView).bindOrderDetails(null)
    }

    /**
     * Separate from the base class's private map of the same name; the override below fills only
     * this one.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            // A null result is stored too, but a stored null fails the check above, so a missing
            // id is searched again on each call.
            viewCache!![id] = view
        }
        return view
    }
}
