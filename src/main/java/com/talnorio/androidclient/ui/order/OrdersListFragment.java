/*
 * Builds the shared orders list screen: it inflates a layout whose root is a pull-to-refresh
 * container, puts a merchant-specific column header above the list, and fills a sticky-header
 * RecyclerView from an OrdersSectionAdapter over the order source a subclass supplies.
 * onCreateView must run before onViewCreated, because the header goes into the container found
 * there and onViewCreated relies on the bound views. Pulling to refresh shows the spinner, and
 * finishRefreshing hides it and re-enables the table column. A click disables that column while it
 * switches the order source's table display on or off.
 */
package com.talnorio.androidclient.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.OrdersSectionAdapter;
import unnamed.TableToggleState;

/**
 * Base class for the orders list screens. Subclasses provide the order source and the reload behaviour.
 */
public abstract class OrdersListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Inner layout that receives the header view at index 0; it is set in onCreateView before
     * addHeader runs.
     */
    protected ViewGroup ordersListContainer;

    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.orders_list_recyclerview) protected RecyclerView ordersListRecyclerView;
    @BindView(R.id.orders_list_no_order_layout) protected RelativeLayout noOrderLayout;
    @BindView(R.id.orders_list_no_order_text) protected TextView noOrderText;
    @BindView(R.id.order_list_rest_column_table) View tableColumn;

    protected OrdersSectionAdapter ordersAdapter;
    protected View emptyView;
    View headerView;

    /////////////////////////////////////////////////////////////////////
    //     Initialization
    /////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.orders_list_fragment, container, false);

        //Find the layout components
        ordersListContainer = rootView.findViewById(R.id.orders_list_layout);


        // The layout's root view must itself be the SwipeRefreshLayout, otherwise this cast throws
        // ClassCastException.
        swipeRefreshLayout = (SwipeRefreshLayout)rootView;
        swipeRefreshLayout.setColorSchemeResources(R.color.white);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.talnorioBlue);
        // The fragment is its own refresh listener, so a pull gesture lands in onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);



        addHeader(inflater);
        return rootView;
    }

    protected void addHeader(LayoutInflater inflater)
    {
        // Retail and service merchants get the retail header; every other merchant type gets the
        // restaurant header.
        if(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()||talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService()){
            // Inflated without a parent and then inserted at index 0, so it sits above the
            // container's other children.
            headerView = inflater.inflate(R.layout.orders_list_retail_header, null);
            ordersListContainer.addView(headerView,0);
        }else {
            headerView = inflater.inflate(R.layout.orders_list_restaurant_header, null);
            ordersListContainer.addView(headerView,0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        //Set up orders recycler view and adapter
        ordersListRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        // The adapter gets its source from one call to createOrderSource; the table column click
        // handler asks for a source through a separate call.
        ordersAdapter = new OrdersSectionAdapter(createOrderSource());
        ordersListRecyclerView.setAdapter(ordersAdapter);

        setupTableColumn(view);
    }

    private void setupTableColumn(View view)
    {
        // The table column toggle is only wired up for restaurant merchants
        if (!DeviceInfo.isPortrait(view.getContext())
                || talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()||talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService())
        {
            return;
        }

        // tableColumn is looked up without being required during binding, so the layout may lack
        // it and it can be null here.
        if(tableColumn != null)
        {
            tableColumn.setOnClickListener((clicked) -> onTableColumnClick(clicked));
        }
    }

    private void onTableColumnClick(View view)
    {
        TableToggleState order = createOrderSource();
        if(order == null)
        {
            return;
        }
        // The column is disabled while the toggle, the title change and the full adapter refresh
        // run, and it is turned back on at the end.
        setTableColumnEnabled(false);
        order.toggleDisplayingTables();

        // The listener is only attached to tableColumn, so the clicked view is that column, and it
        // must be a TextView for this cast.
        TextView textView = (TextView)view;
        textView.setText(order.getTitleResId());

        // Rebinds every section so the list shows the toggled table state.
        ordersAdapter.notifyAllSectionsDataSetChanged();

        setTableColumnEnabled(true);
    }

    @Override
    public void onRefresh()
    {
        startRefreshing();
    }

    protected void startRefreshing()
    {
        swipeRefreshLayout.setRefreshing(true);
    }

    protected void finishRefreshing()
    {
        // Re-enables the table column as well as stopping the spinner, so a finished refresh
        // leaves the column clickable.
        setTableColumnEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setTableColumnEnabled(boolean enabled)
    {
        if (tableColumn != null)
        {
            tableColumn.setEnabled(enabled);
        }
    }

    /**
     * Called once when the adapter is built, and again on each table column click.
     */
    protected abstract TableToggleState createOrderSource();

    protected abstract void setColumnTitle(String titleText);

    protected abstract void reloadOrders();


}
