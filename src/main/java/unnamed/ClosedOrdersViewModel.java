/*
 * View model for the closed-orders tab. loadClosedOrders reads locally stored closed orders on a
 * single worker thread and also asks the order manager for the first closed orders. Both paths end
 * in refreshOrdersLiveData, which publishes the Closed tab's dates and groups held by the shared
 * order manager. A click resolves the item in that same structure and either opens local details
 * or fetches order or refund details through lazily built Retrofit callbacks. FlagHolder(true) is
 * posted before network work and FlagHolder(false) after it, over EventBus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.ClosedOrderBaseInfo;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Response;

public class ClosedOrdersViewModel extends AndroidViewModel {
    /**
     * Holds the Closed tab's section dates paired with its grouped orders, both read from the
     * order manager.
     */
    private final MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> closedOrdersLiveData = new MutableLiveData<>();
    /**
     * Only handed out through getOrderAdapter.
     */
    private final TableToggleState orderAdapter = new TableToggleState();
    /**
     * Both callbacks are built on first use and reused for every later request of their kind.
     */
    private retrofit2.Callback<OrderDetailsResponse> closedOrderCallback;
    private retrofit2.Callback<RefundResponse> refundedOrderCallback;

    public ClosedOrdersViewModel(Application application) {
        super(application);
    }

    /**
     * The local load and the manager request run independently and each publishes when done, so
     * observers can receive two updates in either order.
     */
    void loadClosedOrders() {
        loadLocalOrdersAsync();
        talnorio.getInstance().getOrderManager().loadFirstClosedOrders(new Callback() {
            @Override
            public void onComplete(Object payload) {
                onOrderHistory((OrderHistoryResponse)payload);
            }
            public void onOrderHistory(OrderHistoryResponse response) {
                // publishClosedOrders later posts FlagHolder(false), so this true and that false
                // bracket the publish.
                EventBus.getDefault().post(new FlagHolder(true));
                refreshOrdersLiveData();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure is only logged. Nothing is published and no flag is posted.
                Logger.warnThrowable(throwable);
            }
        });
    }

    /**
     * The search text is stored in the shared order manager before the full reload, so both the
     * local and the server path see it.
     */
    void applySearch(String text) {
        talnorio.getInstance().getOrderManager().setSearchText(text);
        loadClosedOrders();
    }

    private void refreshOrdersLiveData() {
        ThreadUtil.runInBackground(() -> publishClosedOrders());
    }

    private void publishClosedOrders() {
        // The tab ordinal selects the Closed slot in the manager's per-tab lists. onOrderClicked
        // uses the same slot, so clicked indexes match what was published.
        int ordinal = OrderManager.OrderTab.Closed.ordinal();
        // The pair holds the manager's own lists; no copy is made here.
        this.closedOrdersLiveData.setValue(new Pair<>(talnorio.getInstance().getOrderManager().getGroupDates().get(ordinal), talnorio.getInstance().getOrderManager().getOrderGroups().get(ordinal)));
        EventBus.getDefault().post(new FlagHolder(false));
    }

    MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> getClosedOrdersLiveData() {
        return closedOrdersLiveData;
    }

    void onOrderClicked(int orderGroupIndex, int orderIndexInGroup) {
        // Group and position indexes from the adapter index directly into the Closed-tab groups
        // that publishClosedOrders sent to the list.
        BaseModel orderItem = talnorio.getInstance().getOrderManager().getOrderGroups().get(OrderManager.OrderTab.Closed.ordinal()).get(orderGroupIndex).get(orderIndexInGroup);
        // BaseOrderInfo items open from the local store, and ClosedOrderBaseInfo items are fetched
        // from the server. Items of any other type are ignored.
        if (orderItem instanceof BaseOrderInfo) {
            // order info from local db
            ThreadUtil.runOnSingleThread(() -> openLocalOrder(orderItem));
        } else if (orderItem instanceof ClosedOrderBaseInfo) {
            ClosedOrderBaseInfo closedOrderBaseInfo = (ClosedOrderBaseInfo)orderItem;
            // A refund id that is null or 0 means a plain order fetched by order id. Any other id,
            // for example 42, fetches the refund receipt for that refund and its order.
            if(closedOrderBaseInfo.getRefundId() != null && closedOrderBaseInfo.getRefundId() != 0) {
                EventBus.getDefault().post(new FlagHolder(true));
                OrderService.getRefundReceipt(closedOrderBaseInfo.getRefundId(), closedOrderBaseInfo.getOrderId(), getRefundedOrderCallback());
            } else {
                EventBus.getDefault().post(new FlagHolder(true));
                OrderService.getOrderById(closedOrderBaseInfo.getOrderId(), getClosedOrderCallback());
            }
        }
    }

    /**
     * Loads the full order by id from the local store and posts it only when found. A missing
     * order posts nothing and shows no busy flag.
     */
    private static void openLocalOrder(BaseModel orderItem) {
        OrderDetails orderDetails = talnorio.getInstance().getOrderManager().getOrderStore().getLocalOrder(((BaseOrderInfo) orderItem).getOrderId());
        if (orderDetails != null) {
            Logger.debug("get local closed order id="+orderDetails.getId()+", trans="+orderDetails.getTransactionCode());
            EventBus.getDefault().post(new OrderDetailsHolder(orderDetails));
        }
    }

    /**
     * The callback clears the busy flag first on every outcome. For a successful response whose
     * body is OK, it prepares the details by status and posts them. A non-OK body shows the
     * server's alert, and HTTP errors and network failures are only logged.
     */
    private retrofit2.Callback<OrderDetailsResponse> getClosedOrderCallback(){
        if(closedOrderCallback == null) {
            closedOrderCallback = new retrofit2.Callback<OrderDetailsResponse>() {
                @Override
                public void onResponse(Call<OrderDetailsResponse> call, Response<OrderDetailsResponse> response) {
                    EventBus.getDefault().post(new FlagHolder(false));
                    if(response.isSuccessful()){
                        OrderDetailsResponse orderByIdDefaultResponse = response.body();
                        if(orderByIdDefaultResponse.isResponseOK()){

                            OrderDetails orderDetails = orderByIdDefaultResponse.getOrderDetails();
                            OrderManager.prepareOrderByStatus(orderDetails);
                            EventBus.getDefault().post(new OrderDetailsHolder(orderDetails));
                        } else {
                            orderByIdDefaultResponse.showAlert();
                        }
                    } else {
                        // failed to get closed order detail.
                        Logger.debug("fail to get closed order");
                    }

                }

                @Override
                public void onFailure(Call<OrderDetailsResponse> call, Throwable t) {
                    Logger.debug("fail to get closed order");
                    EventBus.getDefault().post(new FlagHolder(false));
                }
            };
        }
        return closedOrderCallback;
    }

    /**
     * Mirrors the closed-order callback for refund receipts, posting the refunded order details
     * after preparing them by status.
     */
    private retrofit2.Callback<RefundResponse> getRefundedOrderCallback(){
        if(refundedOrderCallback == null) {
            refundedOrderCallback = new retrofit2.Callback<RefundResponse>() {
                @Override
                public void onResponse(Call<RefundResponse> call, Response<RefundResponse> response) {
                    EventBus.getDefault().post(new FlagHolder(false));
                    if(response.isSuccessful()){
                        RefundResponse refundedOrderResponse = response.body();
                        if(refundedOrderResponse.isResponseOK()){

                            RefundedOrderDetails orderDetails = refundedOrderResponse.getRefundOrderDetails();
                            OrderManager.prepareOrderByStatus(orderDetails);
                            EventBus.getDefault().post(new OrderDetailsHolder(orderDetails));
                        } else {
                            refundedOrderResponse.showAlert();
                        }
                    } else {
                        Logger.debug("fail to get refunded order");
                    }

                }

                @Override
                public void onFailure(Call<RefundResponse> call, Throwable t) {
                    Logger.debug("fail to get refunded order");
                    EventBus.getDefault().post(new FlagHolder(false));
                }
            };
        }
        return refundedOrderCallback;
    }

    private void loadLocalOrdersAsync() {
        ThreadUtil.runOnSingleThread(() -> fetchLocalClosedOrders());
    }

    /**
     * The manager's closed list is replaced with the stored orders and then filtered before
     * publishing, so the publish that follows reads groups filtered from the fresh list.
     */
    private void fetchLocalClosedOrders() {
        ArrayList<BaseModel> orders = talnorio.getInstance().getOrderManager().getOrderStore().getClosedOrders();
        talnorio.getInstance().getOrderManager().setClosedOrders(orders);
        talnorio.getInstance().getOrderManager().filterClosedOrders();
        refreshOrdersLiveData();
    }

    public TableToggleState getOrderAdapter() {
        return orderAdapter;
    }
}
