/*
 * Shows the full orders list. onCreate attaches an OrdersViewModel, and once the view exists the
 * fragment observes that model's open-orders LiveData and renders each emitted pair of section
 * dates and order groups. Refresh, reload and search-text changes from the base list fragment are
 * forwarded to the view model, so data goes from view model to onChanged to showOrders. onCreate
 * has to run before any getAllOrdersViewModel call, because that cast depends on the model stored
 * there.
 */
package unnamed;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrdersListFragment;

import java.util.ArrayList;
import java.util.Date;

public class AllOrdersFragment extends OrdersListFragment implements Observer {
    @Override
    public void onChanged(Object payload) {
        // The raw Observer hands over an Object, and the cast relies on the observed LiveData
        // carrying this dates-and-groups pair.
        showOrders((Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>)payload);
    }

    @Override
    public Object getViewModel15() {
        return getAllOrdersViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(ViewModelProviders.of(this).get(OrdersViewModel.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ordersAdapter.setOnItemClickListener(this::onOrderClicked);

        // The fragment is both lifecycle owner and observer, so onChanged receives every pair the
        // view model publishes while the fragment's lifecycle allows it.
        getAllOrdersViewModel().getOpenOrdersLiveData().observe(this, this);

        // The first load starts as soon as the view exists, and showOrders ends the refresh
        // through finishRefreshing.
        startRefreshing();
    }

    private void onOrderClicked(int groupIndex, int orderIndex) {
        getAllOrdersViewModel().openOrderAt(groupIndex, orderIndex);
    }

    @Override
    public TableToggleState createOrderSource() {
        return getAllOrdersViewModel().getOrderState();
    }

    public OrdersViewModel getAllOrdersViewModel() {
        return (OrdersViewModel)super.getViewModel15();
    }

    @Override
    public void startRefreshing() {
        super.startRefreshing();
        getAllOrdersViewModel().loadOrdersInBackground();
    }

    @Override
    public void reloadOrders() {
        getAllOrdersViewModel().filterOrders();
    }

    @Override
    public void setColumnTitle(String text) {
        getAllOrdersViewModel().searchOrders(text);
    }

    public void showOrders(Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>> orderGroups) {
        ordersAdapter.setSections(orderGroups.first, orderGroups.second);

        // The empty layout appears only when there are no groups and no search text. A search such
        // as "xyz" that matches nothing keeps the empty list visible instead.
        if ((orderGroups.second.size() == 0) && talnorio.getInstance().getOrderManager().getSearchText().length() == 0) {
            ordersListRecyclerView.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
        }
        else {
            ordersListRecyclerView.setVisibility(View.VISIBLE);
            noOrderLayout.setVisibility(View.GONE);
        }

        // Refreshing ends after every emission, including empty ones.
        finishRefreshing();
    }
}
