/*
 * Loads online orders and publishes them for the Online tab. fetchOnlineOrders calls the server.
 * On an OK response the callback empties every status list in the online order poller, stores each
 * returned list under its completion-status index, sorts them, and publishes the Online tab's
 * dates and groups read from the shared order manager. A click looks up the order in that same
 * structure and sends one of three EventBus events depending on its completion status.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.OnlineOrderList;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineOrdersViewModel extends AndroidViewModel {
    private final MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> ordersLiveData = new MutableLiveData<>();
    /**
     * The busy flag is cleared first on every outcome. HTTP errors and network failures show the
     * same error dialog, and a non-OK body shows the server's alert and leaves the held lists
     * unchanged.
     */
    private final Callback<OnlineOrderListResponse> fetchCallback = new Callback<OnlineOrderListResponse>() {
        @Override
        public void onResponse(Call<OnlineOrderListResponse> call, Response<OnlineOrderListResponse> response) {
            EventBus.getDefault().post(new FlagHolder(false));
            if (response.isSuccessful()) {
                OnlineOrderListResponse onlineOrderListResponse = response.body();
                if (onlineOrderListResponse.isResponseOK()) {
                    // clear online orders first.
                    for (ArrayList<OrderDetails> orderList : talnorio.getInstance().getOnlineOrderPoller().getOrdersByStatus()) {
                        orderList.clear();
                    }

                    for (OnlineOrderList onlineOrderList : onlineOrderListResponse.getOrders()) {
                        // The completion status is the list index, and set replaces that slot with
                        // the returned list. The status must be below the number of slots.
                        talnorio.getInstance().getOnlineOrderPoller().getOrdersByStatus().set(onlineOrderList.getCompletionStatus(), onlineOrderList.getOrders());
                    }
                    talnorio.getInstance().getOnlineOrderPoller().sortOrders();
                    OnlineOrdersViewModel.this.publishOrders();
                } else {
                    onlineOrderListResponse.showAlert();
                }
            } else {
                EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToGetOnlineOrders)));
            }
        }

        @Override
        public void onFailure(Call<OnlineOrderListResponse> call, Throwable t) {
            EventBus.getDefault().post(new FlagHolder(false));
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToGetOnlineOrders)));
        }
    };

    public OnlineOrdersViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> getOrdersLiveData() {
        return ordersLiveData;
    }

    void fetchOnlineOrders() {
        OrderApi.listOnlineOrders(fetchCallback);
    }

    public void refreshOnlineOrders() {
        // Rebuilds from the poller's current data and republishes without contacting the server.
        talnorio.getInstance().getOnlineOrderPoller().rebuildAllOrders();
        publishOrders();
    }

    public void publishOrders() {
        ThreadUtil.runInBackground(() -> publishOnlineOrders());
    }

    private void publishOnlineOrders() {
        int ordinal = OrderManager.OrderTab.Online.ordinal();
        // Publishes the order manager's Online slot, the same slot onOrderClicked indexes into.
        this.ordersLiveData.setValue(new Pair<>(talnorio.getInstance().getOrderManager().getGroupDates().get(ordinal), talnorio.getInstance().getOrderManager().getOrderGroups().get(ordinal)));
    }

    void onOrderClicked(int groupIndex, int orderIndex) {
        Logger.debug("get online order at " + groupIndex + ", " + orderIndex);
        BaseModel orderItem = talnorio.getInstance().getOrderManager().getOrderGroups().get(OrderManager.OrderTab.Online.ordinal()).get(groupIndex).get(orderIndex);
        if (orderItem instanceof OrderDetails) {
            OrderDetails orderDetails = (OrderDetails)orderItem;
            // The completion status indexes OnlineOrderStatus.values(), so it must be in that
            // enum's range. New and Rejected orders are prepared, sorted by item and posted as
            // OrderDetailsWrapper. Completed orders are posted unprepared as OrderDetailsHolder,
            // and any other status is prepared and posted as OrderDetailsFlagHolder.
            switch (OrderDetails.OnlineOrderStatus.values()[orderDetails.getCompletionStatus()]) {
                case New:
                case Rejected:
                    OrderManager.prepareOrder(orderDetails);
                    orderDetails.setSortOrderItemsBy(OrderDetails.SortOrderItemsBy.Item);
                    EventBus.getDefault().post(new OrderDetailsWrapper(orderDetails));
                    break;
                case Completed:
                    EventBus.getDefault().post(new OrderDetailsHolder(orderDetails));
                    break;
                default:
                    OrderManager.prepareOrder(orderDetails);
                    EventBus.getDefault().post(new OrderDetailsFlagHolder(orderDetails));
                    break;
            }
        }
    }
}
