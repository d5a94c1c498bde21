/*
 * Shows closed orders as dated sections in a sticky-header list, fed by ClosedOrdersViewModel
 * LiveData. onChanged passes each pair of section dates and per-section orders to onOrdersChanged.
 * That method fills the adapter, switches between the list and the empty layout, and turns on
 * pagination while OrderManager reports more closed orders. Later pages load through
 * OrderManager.loadNextClosedOrders, only after the user has scrolled down. Once a page arrives,
 * the list is rebuilt directly from OrderManager's Closed tab groups rather than from LiveData.
 * hasScrolled is the state shared between the scroll listener and the page loader.
 */
package unnamed;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrdersListFragment;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ClosedOrdersListFragment extends OrdersListFragment implements Observer<Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>>> {

    /**
     * Keep track of whether the user has scrolled or not.
     * Defaults to false, this disables auto load-next if the user
     * doesn't specifically scroll
     */
    private boolean hasScrolled;

    //***************** OBSERVER METHODS *******************//

    @Override
    public void onChanged(Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>> arrayListArrayListPair)
    {
        onOrdersChanged(arrayListArrayListPair);
    }

    public ClosedOrdersViewModel getViewModel()
    {
        // The cast holds only because onCreate installed a ClosedOrdersViewModel; calling this
        // before onCreate would fail.
        return (ClosedOrdersViewModel) super.getViewModel();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // This must run before onViewCreated, which uses getViewModel to observe orders and wire
        // clicks.
        setViewModel(ViewModelProviders.of(this).get(ClosedOrdersViewModel.class));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noOrderText.setText(R.string.NoCloseOrders);
        // Clicks pass the section index and the row index within that section to the view model.
        ordersAdapter.setOnItemClickListener((group, item) -> updateSelection(group, item));
          /* Setup ViewModel + LiveData */
        getViewModel().getClosedOrdersLiveData().observe(this, this);
    }

    private void updateSelection(int group, int item)
    {
        getViewModel().onOrderClicked(group, item);
    }

    @Override
    public TableToggleState createOrderSource() {
        return getViewModel().getOrderAdapter();
    }

    //***************** ORDER METHODS *******************//

    @Override
    public void startRefreshing() {
        super.startRefreshing();

        // The loaded orders come back through the observed LiveData into onChanged, and that path
        // calls finishRefreshing.
        getViewModel().loadClosedOrders();
    }

    @Override
    public void reloadOrders()
    {
        startRefreshing();
    }

    private void refreshOrdersAsync()
    {
        ClosedOrdersListFragment self = ClosedOrdersListFragment.this;
        // This runs after a paged load completes, possibly after the fragment has left the screen,
        // which is why refreshOrdersList checks isAdded first.
        ThreadUtil.runInBackground(() -> self.refreshOrdersList());
    }

    private void refreshOrdersList()
    {
        // Skips the update when the fragment is not attached, since the views may no longer be
        // valid.
        if (this.isAdded() && !this.isDetached()) {
            int tabOrdinal = OrderManager.OrderTab.Closed.ordinal();

            OrderManager orderMgr = talnorio.getInstance().getOrderManager();

            ArrayList<ArrayList<Date>> allGroupDates = orderMgr.getGroupDates();
            // OrderManager keeps one group list per tab, and the Closed tab's ordinal selects this
            // fragment's groups and dates.
            ArrayList<ArrayList<? extends BaseModel>> allOrders = orderMgr.getOrderGroups().get(tabOrdinal);
            ArrayList<Date> groupDates = allGroupDates.get(tabOrdinal);

            ordersAdapter.setSections(groupDates, allOrders);

            // The empty layout shows only when there are no groups and no search text, so a search
            // with no matches still shows the (empty) list.
            if (groupDates.size() == 0 && orderMgr.getSearchText().length() == 0) {
                ordersListRecyclerView.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.VISIBLE);
            } else {
                ordersListRecyclerView.setVisibility(View.VISIBLE);
                noOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Manually load orders as user reaches end of list.
     */
    private void setPaginationEnabled(boolean enabled) {
        if (enabled) {
            // Each time pagination is enabled the user must scroll down again before more pages
            // load.
            hasScrolled = false;

            // Existing listeners are removed first, so repeated calls from onOrdersChanged do not
            // stack duplicate listeners.
            ordersListRecyclerView.clearOnScrollListeners();

            ordersListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only a downward scroll (positive dy) counts; scrolling back up never sets
                    // the flag.
                    if (dy > 0 && !hasScrolled)
                    {
                        hasScrolled = true;
                    }
                }
            });

            ordersListRecyclerView.addOnScrollListener(new StickyHeaderScrollListener( (StickyHeaderLayoutManager) ordersListRecyclerView.getLayoutManager(), 5) {
                @Override
                public void loadPage(int page, PageLoadCallback callback) {
                    Logger.debug("load page "+page);

                    // Each page request waits 500 ms before loadMore runs, using ThreadUtil's
                    // delayed single-thread runner.
                    ThreadUtil.runDelayedOnSingleThread(() -> loadMore(callback),500, TimeUnit.MILLISECONDS);
                }

                private void loadMore(PageLoadCallback callback)
                {
                    // Without a downward scroll, or with nothing left to fetch, the page is
                    // reported as loaded and no request is sent.
                    if (hasScrolled && talnorio.getInstance().getOrderManager().hasMoreClosedOrders())
                    {
                        Logger.debug("load more closed orders page:"+talnorio.getInstance().getOrderManager().getPageIndex());
                        // Loading is switched off again in both the success path and the failure
                        // path.
                        setLoading(true);

                        talnorio.getInstance().getOrderManager().loadNextClosedOrders(new Callback<OrderHistoryResponse>()
                        {
                            @Override
                            public void onComplete(OrderHistoryResponse spec) {
                                handleLoaded(spec);
                            }

                            public void handleLoaded(OrderHistoryResponse spec)
                            {
                                setLoading(false);

                                refreshOrdersAsync();

                                // The listener hears onPageLoaded when more pages remain and
                                // onLoadExhausted once OrderManager has none left.
                                if (talnorio.getInstance().getOrderManager().hasMoreClosedOrders())
                                {
                                    Logger.debug("more");
                                    callback.onPageLoaded();
                                } else {
                                    Logger.debug("exhausted");
                                    // End of list reached
                                    callback.onLoadExhausted();
                                }

                            }

                            @Override
                            public void onFailure(Throwable error) {
                                setLoading(false);

                                refreshOrdersAsync();
                            }
                        });

                    } else {
                        callback.onPageLoaded();
                    }
                }
            });
        } else {
            // Completely reset scroll listeners
            ordersListRecyclerView.clearOnScrollListeners();
        }
    }

    //***************** FUNCTION METHODS *******************//

    @Override
    public void setColumnTitle(String title)
    {
        // Search needs at least two characters: "a" shows the minimum-length message, while "ab"
        // is passed to the view model.
        if (title.length() > 1) {
            getViewModel().applySearch(title);
        } else {
            showMessageWithTitle(getString(R.string.Search), getString(R.string.ErrorSearchMinimumCharactersMessage));
        }
    }

    //*************** UI EVENTS *****************//

    public void onOrdersChanged(Pair<ArrayList<Date>, ArrayList<ArrayList<? extends BaseModel>>> orderData)
    {
        ArrayList<Date> dates = orderData.first;
        ArrayList<ArrayList<? extends BaseModel>> models = orderData.second;

        ordersAdapter.setSections(dates, models);

        // Unlike refreshOrdersList, emptiness is judged here by the number of order groups, not by
        // the number of dates.
        if (models.size() == 0 && talnorio.getInstance().getOrderManager().getSearchText().length() == 0) {
            ordersListRecyclerView.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
        } else {
            ordersListRecyclerView.setVisibility(View.VISIBLE);
            noOrderLayout.setVisibility(View.GONE);

            // Pagination is only ever turned on here, and each call resets hasScrolled to false.
            if (talnorio.getInstance().getOrderManager().hasMoreClosedOrders()) {
                setPaginationEnabled(true);
            }
        }

        // Ends the refresh started by startRefreshing once the observed data has been applied.
        finishRefreshing();
    }
}
