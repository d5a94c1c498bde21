package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.refunds.RefundItemsCompleteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;

/** Refunds and cancellations of a sale, from its closed order's screen. */
@RunWith(RobolectricTestRunner.class)
public class ClosedOrderRefundTest {

    @Test
    public void refundAllItemsOfACardSale() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cardSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_return_items_button);
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);

            List<JsonObject> refunds = flow.payments(sale, "REFUND");
            assertEquals(1, refunds.size());
            assertEquals(0, sale.getOrderAmount().compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            assertEquals("FULL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }
}
