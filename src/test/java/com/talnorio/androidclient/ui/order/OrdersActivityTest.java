package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order lists, opened from Home: open orders, closed orders, returns and online orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    @Test
    public void ordersOpenFromHomeInBothOrientations() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            for (String orientation : new String[] {"port", "land"}) {
                RuntimeEnvironment.setQualifiers("+" + orientation);
                clickRow(home, R.id.home_recycler, home.getString(R.string.Orders));
                OrdersActivity orders = flow.next(OrdersActivity.class);
                AppFlow.waitFor("the open orders", () -> orders.findViewById(R.id.orders_list_no_order_layout) != null
                        && orders.findViewById(R.id.orders_list_no_order_layout).getVisibility() == View.VISIBLE);
                assertTrue(orders.findViewById(R.id.orders_list_recyclerview).isShown() || orders.findViewById(R.id.orders_list_no_order_layout).isShown());
                orders.finish();
                AppFlow.callsEnded();
            }
        }
    }
}
