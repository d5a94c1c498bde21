/*
 * Lets the user pick which open order receives the selected items, or choose a new order instead.
 * The open orders come from an OpenOrdersViewModel scoped to the host fragment and arrive through
 * LiveData as a pair of lists that fill a sticky-header list. Swipe-to-refresh and the cancel
 * button reload the orders, and a search action passes the trimmed text to the view model. Tapping
 * an order hands its positions to the view model, while the new-order button or a
 * MergeOrderRequestEvent opens MergeOrderFragment through the host. Search text held by the order
 * manager decides whether an empty result shows the list or the no-order layout.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.MergeOrderRequestEvent;
import unnamed.OpenOrdersViewModel;
import unnamed.OrdersListAdapter;
import unnamed.SizedDialogFragment;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThemeResources;

public class SplitOrderFragment extends SizedDialogFragment implements SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.batch_edit_nav_header)
    NavHeader navHeader;

    @BindView(R.id.split_order_subtitle)
    TextView subTitle;

    @BindView(R.id.split_order_search_view)
    SearchView searchView;

    @BindView(R.id.split_order_search_cancel)
    TextViewButton searchCancelButton;

    @BindView(R.id.split_order_recycler_view)
    RecyclerView ordersListRecyclerView;

    @BindView(R.id.split_order_no_order_layout)
    LinearLayout noOrderLayout;

    @BindView(R.id.split_order_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onViewCreated before observe is called, so onOrdersLoaded always finds it set.
     */
    OrdersListAdapter ordersAdapter;

    @Override
    public Object getViewModel() {
        return getSplitViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(ViewModelProviders.of(getHostFragment()).get(OpenOrdersViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.split_order_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setCenterTitleText(getString(R.string.SplitAndMerge));
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Back, this::onBackClicked);

        // The count is the number of selected items in the same view model's order details.
        subTitle.setText(String.format(getString(R.string.SelectOrderToMergeItems),
                getSplitViewModel().getOrderDetails().getSelectedOrderItems().size()));

        // White spinner on a talnorioBlue disc.
        swipeRefreshLayout.setColorSchemeResources(R.color.white);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.talnorioBlue);

        swipeRefreshLayout.setOnRefreshListener(this);

        ordersListRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        ordersAdapter = new OrdersListAdapter();
        ordersListRecyclerView.setAdapter(ordersAdapter);
        // The click listener supplies two positions, which are passed unchanged to
        // loadOpenOrderAt.
        ordersAdapter.setItemClickListener(this::onItemMoved);

        // With the fragment as owner, updates arrive only while the fragment is at least started
        // and stop when it is destroyed; any current value arrives once it starts.
        getSplitViewModel().getOpenOrdersLiveData().observe(this, this::onOrdersLoaded);
        // Resets the target each time the view is built; MergeOrderFragment treats a null target
        // as a new order.
        getSplitViewModel().setMergeTargetOrder(null);
        setupSearchView();
    }

    private void onBackClicked(View view) {
        getHostFragment().back();
    }

    private void onItemMoved(int fromPosition, int toPosition) {
        getSplitViewModel().loadOpenOrderAt(fromPosition, toPosition);
    }

    private void onOrdersLoaded(Pair orders) {
        // Both loading indicators stop before the null check, so a null pair still ends the
        // refresh.
        setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
        if (orders != null) {
            ordersAdapter.setData((ArrayList) orders.first, (ArrayList) orders.second);

            // For an empty result with search text such as "abc", the list stays visible with no
            // rows so the search can still be cleared; with no search text, the no-order layout
            // replaces the list.
            if (((ArrayList) orders.second).size() == 0) {
                if (talnorio.getInstance().getOrderManager().getSearchText().length() > 0)
                {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noOrderLayout.setVisibility(View.GONE);
                }
                else
                {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                noOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupSearchView() {
        searchView.setQueryHint(getString(R.string.OrdersSearchHint));

        searchView.setIconifiedByDefault(false);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);

        searchEditText.setTextColor(ThemeResources.getWhite());
        searchEditText.setHintTextColor(getResources().getColor(R.color.talnorioDarkPlaceholder));
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.shape);

        searchEditText.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // getSystemService may return null, so the keyboard is hidden only when a manager
            // exists.
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }

            // The text is trimmed, so "  12 " becomes "12"; an empty query is passed on unchanged.
            String filter = textView.getText().toString().trim();

            getSplitViewModel().removeOpenOrder(filter);
        }
        // Returning false leaves the action unconsumed, so default handling still runs.
        return false;
    }

    @OnClick(R.id.split_order_search_cancel)
    public void cancelSearch() {
        // false clears the text without submitting a query.
        searchView.setQuery("", false);
        searchView.clearFocus();
        // The search text is cleared before reloading, so an empty reload shows the no-order
        // layout rather than an empty list.
        talnorio.getInstance().getOrderManager().setSearchText("");
        getSplitViewModel().loadOpenOrders();
    }

    public OpenOrdersViewModel getSplitViewModel() {
        return (OpenOrdersViewModel)super.getViewModel();
    }

    @OnClick(R.id.split_order_new_order_button)
    void showMergeOrderFragment() {
        MergeOrderFragment fragment = new MergeOrderFragment();
        getHostFragment().showFragment(fragment);
    }

    @Override
    public void onRefresh() {
        getSplitViewModel().loadOpenOrders();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so merge requests are handled only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MergeOrderRequestEvent mergeOrderRequestEvent) {
        // Takes the same path as the new-order button, run on the main thread because of
        // ThreadMode.MAIN.
        showMergeOrderFragment();
    }
}
