/*
 * Connects an OrdersListFragment to its views: the constructor looks up each bound field in the
 * given root by id and stores it on the fragment, and unbind clears those fields again.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class OrdersListFragment_ViewBinding implements Unbinder
{
    private OrdersListFragment target;

    public OrdersListFragment_ViewBinding(OrdersListFragment target, View source)
    {
        this.target = target;

        // The three required lookups throw if the id is missing or the view has another type, so
        // the layout must contain all of them.
        target.ordersListRecyclerView = Utils.findRequiredViewAsType(source, R.id.orders_list_recyclerview, "field 'ordersListRecyclerView'", RecyclerView.class);
        target.noOrderLayout = Utils.findRequiredViewAsType(source, R.id.orders_list_no_order_layout, "field 'noOrderLayout'", RelativeLayout.class);
        target.noOrderText = Utils.findRequiredViewAsType(source, R.id.orders_list_no_order_text, "field 'noOrderText'", TextView.class);
        // Plain lookup: the table column is optional and stays null when the layout lacks it,
        // which the fragment checks before each use.
        target.tableColumn = source.findViewById(R.id.order_list_rest_column_table);
    }

    @Override
    public void unbind()
    {
        OrdersListFragment target = this.target;
        // A second unbind call throws, since the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ordersListRecyclerView = null;
        target.noOrderLayout = null;
        target.noOrderText = null;
        target.tableColumn = null;
    }
}
