/*
 * List fragment for online orders. The view model is attached in onViewCreated after the base
 * setup, and its LiveData then drives showOrders. Pull-to-refresh fetches from the server, while
 * reloadOrders and OrdersRefreshEvent republish data already held. EventBus registration follows
 * onStart and onStop, so refresh events arrive only while the fragment is started.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrdersListFragment;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

public class OnlineOrdersFragment extends OrdersListFragment implements Observer {

    @Override
    public void onChanged(Object payload) {
        // The cast relies on the observed LiveData carrying the dates-and-groups pair.
        showOrders((Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>)payload);
    }

    @Override
    public Object getViewModel15() {
        return getOnlineViewModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set empty order title.
        noOrderText.setText(R.string.NoOnlineOrders);

        ordersAdapter.setOnItemClickListener(this::onOrderClicked);

        // Must precede the observe call and any refresh, because getOnlineViewModel casts the
        // model stored here.
        setViewModel(ViewModelProviders.of(this).get(OnlineOrdersViewModel.class));
        getOnlineViewModel().getOrdersLiveData().observe(this, this);
    }

    private void onOrderClicked(int groupIndex, int orderIndex) {
        getOnlineViewModel().onOrderClicked(groupIndex, orderIndex);
    }

    @Override
    public void addHeader(LayoutInflater inflater) {
        // The header is added only when the online order poller is enabled. It is kept in
        // emptyView and inserted at index 0, above the list.
        if (talnorio.getInstance().getOnlineOrderPoller().isEnabled()) {
            emptyView = inflater.inflate(R.layout.orders_list_online_orders_header, null);
            ordersListContainer.addView(emptyView, 0);
        }
    }

    public OnlineOrdersViewModel getOnlineViewModel() {
        return (OnlineOrdersViewModel)super.getViewModel15();
    }

    @Override
    public void startRefreshing() {
        super.startRefreshing();
        getOnlineViewModel().fetchOnlineOrders();
    }

    @Override
    public void reloadOrders() {
        getOnlineViewModel().refreshOnlineOrders();
    }

    /**
     * Search text is ignored on this tab.
     */
    @Override
    public void setColumnTitle(String text) {
    }

    public void showOrders(Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>> orderGroups) {
        // Loading and swipe indicators are cleared here directly, before the adapter is updated.
        setLoading(false);
        swipeRefreshLayout.setRefreshing(false);

        ordersAdapter.setSections(orderGroups.first, orderGroups.second);

        // The empty layout shows only with no groups and empty search text in the shared order
        // manager.
        if ((orderGroups.second.size() == 0) && talnorio.getInstance().getOrderManager().getSearchText().length() == 0) {
            ordersListRecyclerView.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
        } else {
            ordersListRecyclerView.setVisibility(View.VISIBLE);
            noOrderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep subscriptions balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and republishes the held orders without a network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrdersListWithoutFetchingFromServer(OrdersRefreshEvent event) {
        getOnlineViewModel().publishOrders();
    }

    /**
     * No toggle state is supplied for this tab, so callers receive null.
     */
    @Override
    public TableToggleState createOrderSource() {
        return null;
    }
}
