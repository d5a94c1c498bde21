package com.talnorio.androidclient.ui.payment;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.talnorio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;
import unnamed.OrderManager;
import unnamed.ReceiptOptionsFragment;

/**
 * A card payment taken on the payment screen as the register opens it for its active order: the
 * credit tender, Pay, the reader (attached over USB) reads the stand-in's card, the SDK sends it to
 * the card service, the payment is recorded on the backend, and the receipt options show.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = new SignedInStore();
    }

    @After
    public void stop() {
        store.close();
    }

    @Test
    public void cardPaymentFromTenderToReceiptOptions() throws Exception {
        OrderDetails order = latteOrder();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        screen.findViewById(R.id.payment_selection_type_credit_button).performClick();
        screen.findViewById(R.id.payment_selection_pay_button).performClick();
        SignedInStore.attachReader();

        SignedInStore.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReceiptOptionsFragment && f.isResumed()), "the receipt options");
        JsonObject payment = payments(order).get(0);
        assertEquals("CCRD", Store.str(payment, "paymentType"));
        assertEquals(0, order.getOrderAmount().compareTo(Store.dec(payment, "paymentAmount")));
        // the card service authorised the order's amount for that payment
        String id = Store.str(payment, "processorTransactionCode");
        JsonObject card = store.backend.store().list("cardtxns", 0, t -> id.equals(Store.str(t, "transactionId"))).get(0);
        assertEquals(order.getOrderAmount().movePointRight(2).longValue(), Store.lng(card, "authorizedAmount"));
    }

    private List<JsonObject> payments(OrderDetails order) {
        return store.backend.store().list("payments", 5001, p -> Store.lng(p, "orderId") == order.getId());
    }

    /** A Latte on a new order, saved as the register saves it before it opens the payment screen. */
    private OrderDetails latteOrder() throws Exception {
        OrderManager orders = talnorio.getInstance().getDataStore();
        orders.createNewOrder();
        OrderDetails order = orders.getActiveOrder();
        order.addProductOrderItem(OrderItem.orderItemWithMenuItem(talnorio.getInstance().getTransactionStore().findProductById(4002L)));
        order.calculateOrder();
        AtomicBoolean saved = new AtomicBoolean();
        orders.saveOrder(ApplicationProvider.getApplicationContext(), order, false, () -> saved.set(true));
        SignedInStore.waitFor(saved::get, "the saved order");
        return order;
    }
}
