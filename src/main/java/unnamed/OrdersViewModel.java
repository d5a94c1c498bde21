/*
 * Keeps the screen's open-orders list in step with the shared OrderManager held by the talnorio
 * singleton, and opens a single order's details when a row is picked. Every refresh, search or
 * filter first changes the manager's state, then calls updateLiveData, which reads the Open tab's
 * dates and groups back out and posts them to one LiveData. A background refresh publishes the
 * locally stored orders at once and publishes again when the server load finishes. Opening an
 * order either takes full details from the local store or fetches them by id. Either way the
 * result goes out over EventBus rather than LiveData.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Response;

public class OrdersViewModel extends AndroidViewModel {

    /**
     * Held here and exposed by getOrderState; nothing else in this class reads or changes it.
     */
    private final TableToggleState orderState = new TableToggleState();

    /**
     * Pairs the Open tab's group dates with its grouped orders, both read from the same
     * OrderManager at one moment.
     */
    private final MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> openOrdersLiveData = new MutableLiveData<>();
    /**
     * Replaced on each server fetch, so it only ever refers to the latest request's callback.
     */
    private retrofit2.Callback<OrderDetailsResponse> orderCallback;

    public OrdersViewModel(Application application) {
        super(application);
    }

    void loadOrdersInBackground() {
        ThreadUtil.runOnSingleThread(() -> {
            RefreshOrdersAsync();
        });
    }

    private void RefreshOrdersAsync() {
        Logger.debug("RefreshOrdersAsync");
        // Cached orders are published before the network call, so observers get local data first
        // and the server result second.
        updateLocalOrders();

        Logger.debug("Finished setting up ordersManager.setOpenOrdersFull, fetch from server.");
        talnorio.getInstance().getOrderManager().loadOpenOrders(new Callback<OpenOrdersResponse>() {
            @Override
            public void onComplete(OpenOrdersResponse response) {
                Logger.debug("Fetched open orders, size = " + response.getOrderIdList().size());
                // Passes no response data along; it re-reads whatever the manager holds after
                // loadOpenOrders completes.
                OrdersViewModel.this.updateLiveData();
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.warnThrowable(t);
            }
        });
    }

    void searchOrders(String searchText) {
        Logger.debug("searchOrders");
        // The text is stored on the manager before the search runs, then the searched groups are
        // published.
        talnorio.getInstance().getOrderManager().setSearchText(searchText);
        talnorio.getInstance().getOrderManager().searchOpenOrders(searchText);
        updateLiveData();
    }

    void filterOrders() {
        Logger.debug("filterOrders");
        talnorio.getInstance().getOrderManager().filterOpenOrders();
        updateLiveData();
    }

    private void updateLiveData() {
        // Dates and groups are both indexed by the Open tab's ordinal, so the two lists in the
        // pair come from the same tab.
        int orderTabIndex = OrderManager.OrderTab.Open.ordinal();
        OrderManager orderManager = talnorio.getInstance().getOrderManager();
        ArrayList<Date> datesList = orderManager.getGroupDates().get(orderTabIndex);
        ArrayList<ArrayList<? extends BaseModel>> groupedOrders = orderManager.getOrderGroups().get(orderTabIndex);
        Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>> openOrdersWithDates = new Pair<>(datesList, groupedOrders);
        Logger.debug("updateLiveData");
        // postValue works from any thread; if several values are posted before the main thread
        // handles them, observers get only the last.
        openOrdersLiveData.postValue(openOrdersWithDates);
    }

    MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> getOpenOrdersLiveData() {
        return openOrdersLiveData;
    }

    void openOrderAt(int groupPosition, int childPosition) {
        Logger.debug("get open order at " + groupPosition + ", " + childPosition);
        ArrayList<ArrayList<ArrayList<? extends BaseModel>>> groupedOrders = talnorio.getInstance().getOrderManager().getOrderGroups();
        // Returns early when the manager holds no tab lists at all, before indexing the Open tab.
        if (groupedOrders.size() == 0) {
            Logger.info("Empty array of orders ");
            return;
        }
        ArrayList<ArrayList<? extends BaseModel>> group = groupedOrders.get(OrderManager.OrderTab.Open.ordinal());
        BaseModel item = group.get(groupPosition).get(childPosition);
        // A BaseOrderInfo row goes through ThreadUtil.runOnSingleThread to openBaseOrder, which
        // checks the local store first. An OpenOrderBaseInfo row goes straight to a server fetch,
        // keyed by getId rather than getOrderId.
        if (item instanceof BaseOrderInfo) {
            ThreadUtil.runOnSingleThread(() -> openBaseOrder(item));
        } else if (item instanceof OpenOrderBaseInfo) {
            OpenOrderBaseInfo openOrderBaseInfo = (OpenOrderBaseInfo) item;
            Long orderId = openOrderBaseInfo.getId();
            openOrderById(orderId);
        } else {
            Logger.warn("Shouldn't reach here - " + item.getClass());
        }
    }

    private void openBaseOrder(BaseModel order) {
        BaseOrderInfo baseOrderInfo = (BaseOrderInfo) order;
        Long orderId = baseOrderInfo.getOrderId();
        //check the order store and get the full order details.
        OrderDetails orderDetails = talnorio.getInstance().getOrderManager().getOrderStore().getLocalOrder(orderId);
        if (orderDetails != null) {
            // Local hits are posted with true; server-fetched details use false.
            EventBus.getDefault().post(new OrderDetailsFlagHolder(orderDetails, true));
        } else {
            openOrderById(orderId);
        }
    }

    private void openOrderById(Long orderId) {
        // A null id stops here, before the loading flag is raised.
        if (orderId == null) {
            Logger.debug("No OrderID - Abort");
            return;
        }

        Logger.debug("get order from server id=" + orderId);
        // Raised before the request; both onResponse and onFailure post false, so the flag is
        // cleared whether the call succeeds or fails.
        EventBus.getDefault().post(new FlagHolder(true));
        orderCallback = new retrofit2.Callback<OrderDetailsResponse>() {
            @Override
            public void onResponse(Call<OrderDetailsResponse> call, Response<OrderDetailsResponse> response) {
                EventBus.getDefault().post(new FlagHolder(false));
                if (response.isSuccessful()) {
                    OrderDetailsResponse model = response.body();
                    if (model.isResponseOK()) {
                        OrderDetails orderDetails = model.getOrderDetails();
                        // Only open orders go through prepareOrder; closed ones are posted
                        // unchanged.
                        if (orderDetails.isOpen()) {
                            OrderManager.prepareOrder(orderDetails);
                        }
                        EventBus.getDefault().post(new OrderDetailsFlagHolder(orderDetails, false));
                    } else {
                        // A successful HTTP reply whose body is not OK shows the server's alert
                        // and posts no details.
                        model.showAlert();
                    }
                } else {
                    Logger.debug("fail to get order " + orderId);
                }
            }

            @Override
            public void onFailure(Call<OrderDetailsResponse> call, Throwable t) {
                Logger.debug("fail to get order " + orderId);
                EventBus.getDefault().post(new FlagHolder(false));
            }
        };
        OrderService.getOrderById(orderId, orderCallback);
    }

    private void updateLocalOrders() {
        Logger.debug("updateLocalOrders");
        OrderManager orderManager = talnorio.getInstance().getOrderManager();
        ArrayList<BaseModel> localOrders = orderManager.getOrderStore().getOpenOrders();
        // The same stored list becomes both the pending and the open orders. Filtering comes after
        // both are set, so the groups published next are built from this list.
        orderManager.setPendingOrders(localOrders);
        orderManager.setOpenOrders(localOrders);
        orderManager.filterOpenOrders();
        updateLiveData();
    }

    public TableToggleState getOrderState() {
        return orderState;
    }
}
