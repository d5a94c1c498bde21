/*
 * Lists the open orders so the active batch-edit selection can be merged into another order. On
 * creation it adds the active order's id to the order manager's removed-order ids and starts
 * loading: a sync from the order store and a server load, after which the open tab's groups are
 * published as a pair of section dates and section item lists. Picking a row fetches that order
 * from the server and keeps it as the merge target. mergeIntoTargetOrder adds the selected items
 * to that target, or to a new order built from the active one when none is set, and saves it on an
 * I/O thread.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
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

public class OpenOrdersViewModel extends BatchEditViewModel {

    /**
     * Each value pairs the open tab's section dates with its item lists, index for index, in the
     * form OrdersListAdapter.setData takes.
     */
    private final MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> openOrdersLiveData = new MutableLiveData<>();
    /**
     * Callback of the latest order fetch; each fetch replaces it.
     */
    private retrofit2.Callback<OrderDetailsResponse> openOrderCall;
    /**
     * Null means the merge creates a new order from the active one.
     */
    private OrderDetails mergeTargetOrder;

    public OpenOrdersViewModel(@NonNull Application application) {
        super(application);

        // Needs an active order, since getId is called on it. commitChanges clears these
        // removed-order ids again.
        talnorio.getInstance().getOrderManager().getRemovedOrderIds().add(getOrderDetails().getId());
        loadOpenOrders();
    }

    public MutableLiveData<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> getOpenOrdersLiveData() {
        return openOrdersLiveData;
    }

    /**
     * Starts the sync and then queues the server load; both go through runOnSingleThread.
     */
    public void loadOpenOrders() {

        syncOrders();

        // Errors from this request are ignored, and the list is then not republished. It is sent
        // from the sync's thread once the sync is done, so the sync cannot replace its answer.
        ThreadUtil.runOnSingleThread(() -> talnorio.getInstance().getOrderManager().loadOpenOrders(new Callback<OpenOrdersResponse>(){

            @Override
            public void onComplete(OpenOrdersResponse response) {
                Logger.debug("open orders: " + response.getOrderIdList().size());
                // The published data is read from the order manager's groups, not from this
                // response.
                refreshOpenOrders();
            }

            @Override
            public void onFailure(Throwable e) {

            }
        }));
    }

    /**
     * Sets the manager's search text to itemId, runs its open-order search with it, then publishes
     * the groups again.
     */
    public void removeOpenOrder(String itemId) {

        talnorio.getInstance().getOrderManager().setSearchText(itemId);
        talnorio.getInstance().getOrderManager().searchOpenOrders(itemId);
        refreshOpenOrders();
    }

    private void refreshOpenOrders() {
        ThreadUtil.runInBackground(()->publishOpenOrders());
    }

    /**
     * FlagHolder(true) before the update and FlagHolder(false) after it bracket the publish for
     * event bus subscribers.
     */
    private void publishOpenOrders() {

        EventBus.getDefault().post(new FlagHolder(true));

        // The open tab's ordinal picks its entry from the manager's per-tab lists of dates and
        // groups.
        int tabIndex = OrderManager.OrderTab.Open.ordinal();

        ArrayList<Date> dates = talnorio.getInstance().getOrderManager().getGroupDates().get(tabIndex);
        ArrayList<ArrayList<? extends BaseModel>> items = talnorio.getInstance().getOrderManager().getOrderGroups().get(tabIndex);
        openOrdersLiveData.setValue(new Pair<>(dates, items));

        EventBus.getDefault().post(new FlagHolder(false));
    }

    private void syncOrders() {
        ThreadUtil.runOnSingleThread(()->syncOrdersFromServer());
    }

    /**
     * Uses the same store list for both pending and open orders, then filters it; it is static
     * because it touches only the order manager.
     */
    private static void syncOrdersFromServer() {

        ArrayList<BaseModel> serverOrderList = talnorio.getInstance().getOrderManager().getOrderStore().getOpenOrders();

        talnorio.getInstance().getOrderManager().setPendingOrders(serverOrderList);
        talnorio.getInstance().getOrderManager().setOpenOrders(serverOrderList);
        talnorio.getInstance().getOrderManager().filterOpenOrders();
    }

    /**
     * section and index are positions inside the open tab, as passed on by OrdersListAdapter's
     * click listener. Nothing happens when there are no groups, and rows of any other type leave
     * orderId null, so fetchOrderFromServer returns at once.
     */
    public void loadOpenOrderAt(int section, int index) {

        Logger.debug("get open order at " + section + ", " + index);

        ArrayList<ArrayList<ArrayList<? extends BaseModel>>> sectionGroups = talnorio.getInstance().getOrderManager().getOrderGroups();

        if(sectionGroups.size()==0) {
            return;
        }

        BaseModel item = sectionGroups.get(OrderManager.OrderTab.Open.ordinal()).get(section).get(index);
        Long orderId = null;
        if(item instanceof BaseOrderInfo) {
            orderId = ((BaseOrderInfo)item).getOrderId();
        } else if(item instanceof OpenOrderBaseInfo) {
            orderId = ((OpenOrderBaseInfo) item).getId();
        }

        fetchOrderFromServer(orderId);
    }

    private void fetchOrderFromServer(final Long orderId) {

        if(orderId==null) {
            return;
        }

        Logger.debug("get order from server id=" + orderId);
        EventBus.getDefault().post(new FlagHolder(true));

        // The flag is reset first, so the loading indicator ends on every response. An open order
        // is marked merged and prepared before it becomes the target; a closed one becomes the
        // target as it is. OrderLoadedEvent then tells subscribers the target is ready. An error
        // inside the body shows an alert, and an HTTP error is only logged.
        openOrderCall = new retrofit2.Callback<OrderDetailsResponse>(){

            @Override
            public void onResponse(Call<OrderDetailsResponse> call, Response<OrderDetailsResponse> response) {

                EventBus.getDefault().post(new FlagHolder(false));

                if(response.isSuccessful()) {
                    OrderDetailsResponse serverResponse = response.body();

                    if(serverResponse.isResponseOK()) {
                        final OrderDetails orderDetails = serverResponse.getOrderDetails();

                        if(orderDetails.isOpen()) {
                            orderDetails.setMerged(true);
                            OrderManager.prepareOrder(orderDetails);
                        }
                        mergeTargetOrder = orderDetails;

                        EventBus.getDefault().post(new OrderLoadedEvent());
                    } else {
                        serverResponse.showAlert();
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

        OrderService.getOrderById(orderId, openOrderCall);
    }

    public OrderDetails getMergeTargetOrder() {
        return mergeTargetOrder;
    }

    public void setMergeTargetOrder(OrderDetails mergeTargetOrder) {
        this.mergeTargetOrder = mergeTargetOrder;
    }

    /**
     * With no target, a new order is initialised from the active order's details. Either way the
     * selected items are then added to the target, with the flag set to true, before the save is
     * queued.
     */
    public void mergeIntoTargetOrder() {
       
        if(mergeTargetOrder == null) {
            Logger.debug("merge to a new order");
            mergeTargetOrder = OrderDetails.initWithOrderDetails(getOrderDetails());
        } else {
            Logger.debug("merge from order " + getOrderDetails().getTransactionCode() + 
                    " to order " + getMergeTargetOrder().getTransactionCode() + " from batch edit");
        }


        // add the selected items to the target order
        mergeTargetOrder.addOrderItemsWithSentToKitchen(getOrderDetails().getSelectedOrderItems(), true);

        ThreadUtil.runOnIo(()-> saveMergedOrder());
    }

    /**
     * Marks the order dirty, sorts its groups and recalculates its totals before saving, so the
     * saved order includes the amounts of the merged items.
     */
    private void saveMergedOrder() {
        mergeTargetOrder.setDirtyFlag(true);
        mergeTargetOrder.getOrderItemGroups().sortItems();
        mergeTargetOrder.calculateOrder();
        OrderService.saveOrder(mergeTargetOrder);
    }
}
