/*
 * Holds the inventory log for one Product over a date range and loads it through the
 * InventoryProvider's logs retriever on the IO dispatcher. Each load is filtered by the codes of
 * the selected InventoryActions before it is posted to ordersLiveData. Order details for a log
 * item come from Retrofit callbacks and reach the UI callback as a Result.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.order.OrderDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductOrdersViewModel(
    private val dataSource: InventoryProvider,
    bundle: Bundle?,
    app: Application
) : BundleViewModel(bundle, app) {
    val dateRangeLiveData = MutableLiveData<DateRange>()

    /**
     * Going six days back and counting today gives a seven-day window: if today is the 10th, the
     * range is the 4th to the 10th.
     */
    init {
        val localDate: LocalDate = LocalDate.now()
        val date: LocalDate = localDate.minusDays(6L)
        dateRangeLiveData.value = DateRange(date, localDate)
    }

    val product: Product
    val loadingLiveData: MutableLiveData<Boolean>
    val ordersLiveData: MutableLiveData<List<InventoryLogItem>>
    private var selectedActions: Array<InventoryAction>

    init {
        // Construction needs a bundle holding a Product under "KEY"; a null bundle or any other
        // value makes the cast throw.
        product = bundle?.get("KEY") as Product
        loadingLiveData = MutableLiveData()
        ordersLiveData = MutableLiveData()
        // Every action starts out selected, so the first load keeps every item whose action
        // matches one of their codes.
        selectedActions = InventoryAction.values()
    }

    fun loadOrders() {
        loadingLiveData.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val dataRequest: InventoryItemRequest = buildRequest()
            dataSource.logsRetriever.retrieveData(
                dataRequest
            ) { result, isLoading ->
                loadingLiveData.postValue(!isLoading)
                if (result.isFailure) {
                    result.logError()
                } else {
                    ordersLiveData.postValue(filterByActions(result.get()!!))
                }
            }
        }
    }

    private fun buildRequest(): InventoryItemRequest {
        val value = dateRangeLiveData.value!!
        // The end date moves one day forward before the pair is built, so a range of the 4th to
        // the 10th is requested as the 4th to the 11th. Both dates must be non-null, or the !!
        // below throws.
        val lastDate: LocalDate? = value.endDate?.plusDays(1L)
        val (fromDate, toDate) = DateRange(value.startDate, lastDate).toDatePair()
        return InventoryItemRequest.create(
            this.product,
            fromDate!!,
            toDate!!
        )
    }

    fun getActionFilters(): Array<ListChooserData> {
        return InventoryAction.values().map { action ->
            ListChooserData(
                action.name,
                "",
                action in selectedActions
            )
        }.toTypedArray()
    }

    private fun filterByActions(items: List<InventoryLogItem>): List<InventoryLogItem> {
        // An empty selection filters out every item.
        val action = selectedActions.map { it.code }
        return items.filter { action.contains(it.action) }
    }

    fun updateSelectedActions(selectedIndexes: IntArray) {
        viewModelScope.launch(Dispatchers.IO) {
            // Keeps each action whose position in InventoryAction.values() appears in
            // selectedIndexes. Out-of-range indexes match nothing, and repeated indexes change
            // nothing.
            selectedActions = InventoryAction.values().filterIndexed { index, _ ->
                selectedIndexes.contains(
                    index
                )
            }.toTypedArray()
            val dataRequest: InventoryItemRequest = buildRequest()
            // Requests again with the extra true flag. A failed result posts an empty list and is
            // not logged.
            dataSource.logsRetriever.retrieveData(
                dataRequest,
                true
            ) { result, _ ->
                ordersLiveData.postValue(
                    result.getOrNull()?.let { filterByActions(it) } ?: emptyList())
            }
        }
    }

    fun loadOrderDetails(
        item: InventoryLogItem,
        isOriginal: Boolean,
        uiCallback: (Result<OrderDetails>) -> Unit
    ) {
        val onFailure = OrderFailureHandler(uiCallback)
        // A null body from either endpoint is reported as a WrappedException failure. On success,
        // OrderManager prepares the order before the UI callback is called on the main dispatcher.
        val onSuccess: (OrderDetails?) -> Unit = { details ->
            if (details == null) {
                onFailure(WrappedException())
            } else {
                debug("Order found for " + details.id)
                OrderManager.prepareOrderByStatus(details)
                viewModelScope.launch(Dispatchers.Main) {
                    uiCallback.invoke(Result.success(details))
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // isOriginal selects the refund-receipt lookup, which yields the original order's
            // details, instead of the lookup of the order by id.
            if (isOriginal) {
                fetchOrderDetailsById(item, onSuccess, onFailure)
            } else {
                fetchOrderDetailsByItem(item, onSuccess, onFailure)
            }
        }
    }

    private fun fetchOrderDetailsById(
        item: InventoryLogItem,
        onSuccess: (OrderDetails?) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        OrderService.getRefundReceipt(
            item.entityId,
            0L,
            OriginalOrderDetailsCallback(
                onSuccess,
                onFailure
            )
        )
    }

    private fun fetchOrderDetailsByItem(
        item: InventoryLogItem,
        onSuccess: (OrderDetails?) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        OrderService.getOrderById(
            item.entityId,
            OrderDetailsCallback(
                onSuccess,
                onFailure
            )
        )
    }

    private class OrderFailureHandler(
        private val uiCallback: (Result<OrderDetails>) -> Unit
    ) : (Throwable) -> Unit {
        /**
         * The failure reaches uiCallback on the calling thread, with no switch to the main
         * dispatcher as on the success path.
         */
        override fun invoke(it: Throwable) {
            Logger.warnThrowable(it)
            uiCallback(Result.failure(it))
        }
    }

    private class OriginalOrderDetailsCallback(
        private val onSuccess: (OrderDetails?) -> Unit,
        private val onError: (Throwable) -> Unit
    ) : Callback<RefundResponse> {
        override fun onResponse(
            call: Call<RefundResponse>,
            response: Response<RefundResponse>
        ) {
            // Retrofit calls onResponse for error statuses too; there the body is null, so the
            // result becomes a failure.
            onSuccess.invoke(response.body()?.originalOrderDetails)
        }

        override fun onFailure(
            call: Call<RefundResponse>,
            t: Throwable
        ) {
            onError.invoke(t)
        }
    }

    private class OrderDetailsCallback(
        private val onSuccess: (OrderDetails?) -> Unit,
        private val onError: (Throwable) -> Unit
    ) : Callback<OrderDetailsResponse> {
        override fun onResponse(
            call: Call<OrderDetailsResponse>,
            response: Response<OrderDetailsResponse>
        ) {
            onSuccess.invoke(response.body()?.orderDetails)
        }

        override fun onFailure(
            call: Call<OrderDetailsResponse>,
            t: Throwable
        ) {
            onError.invoke(t)
        }
    }
}

private fun debug(message: String) = Logger.debug(message)
