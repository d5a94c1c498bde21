/*
 * Shows an admin tools screen whose rows pair a string-resource title with an action, and a row
 * click runs that action on a background coroutine while a snackbar names it. Clearing open orders
 * deletes local orders, then fetches unpaid order ids from the server. Orders in PARTIAL_PAID
 * status are loaded in full, their payments are submitted as a cancel, and a DeleteOrderCallback
 * voids each one after that cancel succeeds; other orders are voided directly. Settling
 * transactions requests a gateway payments report, which SettleTransactionsCallback turns into a
 * queued settle-all record.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.merchant.SettingsFlags
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.TitleLayout
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminToolsFragment : BaseSettingsFragment(), ItemClickListener2 {
    /**
     * Array position is the row position: the adapter draws titles from it and onItemClick runs
     * the action at the same index, so reordering entries moves title and action together. It is
     * built on first access.
     */
    private val toolsArray: Array<Pair<Int, () -> Unit>> by lazy {
        arrayOf(
                R.string.ResetMerchantSettings to { AuthenticationApi.resetMerchant() },
                R.string.admin_tools_delete_open_orders to ::clearOpenOrders,
                R.string.admin_tools_clear_network_queues to ::clearNetworkQueues,
                R.string.admin_tools_ignecio_settings to { showMessage("In Dev") },
                R.string.admin_tools_settle_transactions to ::settleTransactions,
                R.string.admin_tools_reset_ftue to ::resetFTUE
        )
    }

    /**
     * Keeps one DeleteOrderCallback per partially paid order handled in the current clear run;
     * clearOpenOrders empties it before asking the server for new ids.
     */
    private val orderCallbacks = ArrayList<DeleteOrderCallback>()
    /**
     * One instance serves every settle request, since it keeps no per-request state.
     */
    private val settleTransactionsCallback = SettleTransactionsCallback()

    /**
     * Turns the merchant ShowFTUE flag back on so the first-time flow is offered again.
     */
    private fun resetFTUE() {
        val data = talnorio.getInstance().appComponent.merchantData
        data.settingsFlagManager.merchant.setValue(SettingsFlags.ShowFTUE, true)
    }

    // Refunds every payment of a partially paid order, then deletes the order
    private val openOrderCallback = object : Callback<OrderDetailsResponse> {
        // A failed lookup is only logged, so that order keeps its payments and is not deleted in
        // this run.
        override fun onFailure(call: Call<OrderDetailsResponse>?, e: Throwable?) {
            Logger.debug("openOrderCallback onFailure ${e?.message}")
        }

        override fun onResponse(call: Call<OrderDetailsResponse>?, response: Response<OrderDetailsResponse>?) {
            Logger.debug("openOrderCallback onResponse")
            val orderDetails = response!!.body()!!.orderDetails
            val refundTransaction = RefundTransaction.createPaymentRefund(orderDetails)
            val paymentDetails = orderDetails.paymentDetails
            // Each payment gets a PaymentRefund for the amount cancellablePaymentAmount returns,
            // with its response status set to SUCCESS before the whole transaction is submitted.
            for (paymentDetail in paymentDetails) {
                val remainingAmount = paymentDetail.cancellablePaymentAmount()
                val paymentRefund = PaymentRefund(paymentDetail, remainingAmount)
                paymentRefund.paymentResponse.status = "SUCCESS"
                refundTransaction.addRefundedPayment(paymentRefund)
            }
            Logger.debug("openOrderCallback ${refundTransaction.refundedPayments.size}")
            // The order is voided only once the cancel call succeeds, so the refunds go first.
            val callback = DeleteOrderCallback(orderDetails)
            // The callback is stored in orderCallbacks while it waits for the cancel result.
            orderCallbacks += callback
            PaymentSender.submitCancel(refundTransaction, callback)
        }
    }

    private fun settleTransactions() {
        // The report arrives asynchronously in settleTransactionsCallback, which builds and queues
        // the settlement.
        ReportApi.getPaymentsReportForGateway(null, null, settleTransactionsCallback)
    }

    /**
     * Local orders are deleted first and the callback list reset before the server fetch starts,
     * so results from the new fetch start from an empty list.
     */
    private fun clearOpenOrders() {
        val appDatabase = AppDatabase.getInstance()
        val dao = appDatabase.getExtraDao()
        dao.deleteAllOrders()
        orderCallbacks.clear()
        OrderService.getUnpaidOrderIds(openOrdersListCallback)
        // This runs from onItemClick's background coroutine, so the snackbar is posted on the Main
        // dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            ViewUtil.showSnackbar(context as BaseActivity, "Clear Open Orders might take a few seconds.")
        }
    }
    private val openOrdersListCallback = object : Callback<OpenOrdersResponse> {
        override fun onFailure(call: Call<OpenOrdersResponse>?, e: Throwable?) {
            Logger.debug("openOrdersGetListCallback onFailure ${e?.message}")
        }

        override fun onResponse(call: Call<OpenOrdersResponse>?, response: Response<OpenOrdersResponse>?) {
            Logger.debug("openOrdersGetListCallback onResponse")
            // A missing body or id list makes this a no-op; each id is handled independently, so
            // one order's failure does not stop the others.
            response?.body()?.getOrderIdList()?.forEach {
                Logger.debug("openOrderCallback $it")
                // Partially paid orders need their payments refunded before they can be deleted
                if (it.orderStatus == "PARTIAL_PAID") {
                    OrderService.getOrderById(it.id, openOrderCallback)
                } else {
                    // Unpaid orders are voided with no voidInfo, and the null callback means the
                    // result is not observed.
                    OrderService.sendDeleteOrder(VoidOrderRequest(it.id, null), null)
                }
            }
        }
    }

    private fun clearNetworkQueues() {
        // Drops the requests waiting in the offline queues.
        talnorio.getInstance().offlineQueueManager.clearQueues()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_admin_tools_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parentView = requireView().findViewById<TitleLayout>(R.id.base_settings_title_layout)
        val titleTxtView = parentView.titleTextView
        titleTxtView.text = getString(R.string.AdminTools)

        // The back button is shown only in portrait orientation.
        if (DeviceInfo.isPortrait(parentView.context)) {
            parentView.backImageButton.visible()
        } else {
            parentView.backImageButton.inVisible()
        }
    }

    override fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.settings_admin_tools_recycler)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = ToolsAdapter(this, toolsArray)
    }

    override fun onItemClick(view: View, position: Int) {
        val tool = toolsArray[position]
        // The action runs on GlobalScope's default dispatcher, off the main thread, and the
        // snackbar below appears right away, before the action finishes; it reads "<title> was
        // clicked".
        GlobalScope.launch {
            tool.second()
        }
        ViewUtil.showSnackbar(context as BaseActivity, getString(tool.first) + " was clicked")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    ////////////////////////////////////// View Holder ////////////////////////////////////////

    inner class ToolViewHolder(view: View, clickListener: ItemClickListener2) : RecyclerView.ViewHolder(view) {
        init {
            // The position is read at click time, so a recycled view reports the row it currently
            // shows.
            view.setOnClickListener {
                clickListener.onItemClick(itemView, adapterPosition)
            }
        }


        fun bindTitle(nameId: Int) {
            val txtView = itemView.findViewById<TextView>(R.id.title_description_title_text_view)
            txtView.text = itemView.context.getString(nameId)
        }
    }

    ///////////////////////////////////////// Adapter /////////////////////////////////////////

    inner class ToolsAdapter(private val listener: ItemClickListener2, private val data: Array<Pair<Int, () -> Unit>>) : RecyclerView.Adapter<ToolViewHolder>() {
        /**
         * Rows show only the title; the action stays in the array until clicked.
         */
        override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
            holder.bindTitle(data[position].first)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
            val toolView = LayoutInflater.from(parent.context).inflate(R.layout.title_description_data_view, parent, false)
            return ToolViewHolder(toolView, listener)
        }

        override fun getItemCount() = data.size

    }

    /**
     * Voids one partially paid order once its refund submission succeeds, passing the order's
     * voidInfo.
     */
    inner class DeleteOrderCallback(private val orderDetails: OrderDetails) : Callback<ExchangeResponse> {
        override fun onFailure(call: Call<ExchangeResponse>?, e: Throwable?) {
            Logger.debug("DeleteOrderCallback onFailure ${e?.message}")
        }

        override fun onResponse(call: Call<ExchangeResponse>?, response: Response<ExchangeResponse>?) {
            Logger.debug("DeleteOrderRequest ${orderDetails.id}")
            // Voiding stops here unless the HTTP call succeeded and the body reports OK; a 200
            // response whose body is not OK leaves the order in place.
            if (response?.isSuccessful != true || response.body()?.isResponseOK() != true) return
            OrderService.sendDeleteOrder(VoidOrderRequest(orderDetails.id, orderDetails.voidInfo), null)
        }

    }
}
