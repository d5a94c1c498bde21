/*
 * Turns a tap on a floor-plan table into an action on the table screen. Obstacles are ignored,
 * unavailable tables show a snackbar, available ones open an order dialog, and occupied ones open
 * the register. An occupied table's order comes from a locally stored order matching the table
 * name, else from a network fetch by the open order's id. Both paths meet in startRegister, whose
 * runnable leaves the loading state, opens the register and finishes the table screen.
 */
package unnamed

import android.accounts.NetworkErrorException
import androidx.annotation.WorkerThread
import androidx.fragment.app.DialogFragment
import com.talnorio.androidclient.R
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.model.table.TableViewData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.register.RegisterActivity
import com.talnorio.androidclient.ui.table.TableActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Android-specific handling of click events
class TableClickHandler internal constructor(activity: TableActivity?) : TableViewListener {
    /**
     * Held weakly so pending callbacks don't keep the activity alive; every step re-reads it and
     * stops quietly once it is gone.
     */
    val activityRef: WeakReference<TableActivity>

    init {
        activityRef = WeakReference(activity)
    }

    override fun onTableSelected(tableViewData: TableViewData) {
        Logger.debug("TableClickHandler: Click on $tableViewData")

        val tableData = tableViewData.tableData

        // Obstacles take part in layout but never react to clicks.
        if (tableData.isObstacle) {
            return
        }

        dispatchClick(tableViewData, tableData)
    }


    private fun dispatchClick(tableViewData: TableViewData, tableData: TableData) {
        val activity = activityRef.get() ?: return

        when (tableViewData.stateEnum()) {
            TableState.UNAVAILABLE -> {
                ViewUtil.showSnackbar(activity, R.string.table_click_unavailable)
            }
            TableState.AVAILABLE -> {
                // The id is asserted non-null here, so a table in this state without an id throws
                // NullPointerException.
                val fragment = TableOrderDialogFragment.newInstance(tableData.id!!, tableData.roomName) as DialogFragment
                val fragmentManager = activity.supportFragmentManager
                fragment.show(fragmentManager)
            }
            TableState.SEATED, TableState.WARNING, TableState.OVER -> {
                // The database lookup runs on a background coroutine; the local order is
                // preferred, and the server is asked only when none is stored for this table.
                GlobalScope.launch {
                    // The table name is used as the transaction code to match a stored order.
                    val localOrder = AppDatabase.getInstance().getExtraDao().getOrderByTransactionCode(tableData.name)
                    if (localOrder != null) {
                        handleLocalOrder(localOrder)
                    } else {
                        fetchOpenOrder(tableViewData)
                    }
                }
            }
            else -> {
            }
        }
    }

    @WorkerThread
    private fun handleLocalOrder(localOrder: LocalOrderEntity?) {
        Logger.debug("handleLocalOrderClicked")

        val detailsBytes = localOrder?.detailsBlob
        if (detailsBytes == null) {
            Logger.debug("Order details bytes")
            return
        }

        // The blob is decoded only to learn the order id; the order actually opened is the one the
        // order store returns for that id.
        val orderDetails = SerializationUtils.deserialize(detailsBytes) as? OrderDetails
        if (orderDetails != null) {
            val orderById = talnorio.getInstance().orderManager.orderStore.getLocalOrder(orderDetails.id)
            startRegister(orderById)
        }
    }

    private fun fetchOpenOrder(data: TableViewData) {
        val activity = activityRef.get() ?: return

        //Show loading
        activity.setLoading(true)
        // Each outcome either reaches startRegister or ends in onFailure, which clears the loading
        // state and shows the error snackbar.
        val callback: Callback<OrderDetailsResponse> = object : Callback<OrderDetailsResponse> {
            override fun onResponse(call: Call<OrderDetailsResponse>?, response: Response<OrderDetailsResponse>?) {
                val activity = activityRef.get()
                if (activity == null) {
                    // Routed to onFailure for logging, which then finds no activity and shows
                    // nothing.
                    onFailure(call, IllegalStateException("Activity is Null"))
                } else {
                    handleResponse(activity, call, response)
                }
            }

            private fun handleResponse(activity: TableActivity, call: Call<OrderDetailsResponse>?, response: Response<OrderDetailsResponse>?) {
                // A finishing or destroyed screen is treated as a failure so the register is never
                // launched from it.
                if(activity.isFinishing || activity.isDestroyed){
                    onFailure(call, IllegalStateException("Activity isDestroyed ${activity.isDestroyed}"))
                    return
                }

                val orderDetails = response?.body()?.orderDetails
                if (orderDetails == null) {
                    // A missing body or missing order details both count as a network error,
                    // carrying the HTTP message when there is one.
                    onFailure(call, NetworkErrorException(response?.message() ?: "null response"))
                } else {
                    OrderManager.prepareOrder(orderDetails)
                    startRegister(orderDetails)
                }
            }

            override fun onFailure(call: Call<OrderDetailsResponse>?, e: Throwable?) {
                Logger.debug("Error  - $e")
                val activity = activityRef.get()
                if (activity != null) {
                    //Launch this on main
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.setLoading(false)

                        ViewUtil.showSnackbar(activity, R.string.table_click_error_order)
                    }
                }
            }


        }
        OrderService.getOrderById(data.openOrderBaseInfo.id, callback)
    }

    private fun startRegister(
            orderDetails: OrderDetails?) {
        val activity = activityRef.get() ?: return

        if (orderDetails == null) {
            Logger.error("Order details is null")
            return
        }

        Logger.debug("Start Register with $orderDetails")

        val runnable: Runnable = createRegisterRunnable(activity, orderDetails)

        // The order manager runs the runnable once its calculation is done; what it does with the
        // order is defined there.
        talnorio.getInstance().orderManager.calculateAndRun(orderDetails, runnable)
    }

    /**
     * The runnable captures the activity strongly, so it stays reachable until the runnable has
     * run.
     */
    private fun createRegisterRunnable(activity: TableActivity, orderDetails: OrderDetails) = Runnable {
        //Start in main thread
        GlobalScope.launch(Dispatchers.Main) {
            activity.setLoading(false)
            RegisterActivity.launch(activity, orderDetails, false, false)
            activity.finish()
        }
    }
}
