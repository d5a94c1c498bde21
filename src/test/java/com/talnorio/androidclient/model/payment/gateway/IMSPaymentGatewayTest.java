package com.talnorio.androidclient.model.payment.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Store;
import unnamed.Payment;
import unnamed.PaymentRequest;

/**
 * Card payments as the payment and refund screens start them through PaymentGateway: the SDK
 * engine, the reader stand-in (attached over USB through Robolectric) and the payment service of
 * the backend stand-in; each result reaches the app as the gateway's event.
 */
@RunWith(RobolectricTestRunner.class)
public class IMSPaymentGatewayTest {
    /**
     * Created fresh for each test in signIn and closed in stop; cardTransaction reads the card
     * transactions from its backend.
     */
    private SignedInStore store;
    /**
     * A copy-on-write list, so a subscriber can add events from whatever thread posts them while
     * await scans the list on the test thread.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        store = new SignedInStore();
        EventBus.getDefault().register(this);
    }

    /**
     * The default bus is shared by the whole process, so the instance must unregister; otherwise
     * the bus would keep delivering events to a finished test.
     */
    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        store.close();
    }

    @Subscribe
    public void onPayment(PaymentGateway.RecordGatewayPaymentEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onSettlement(PaymentGateway.GatewaySettlementEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onSettlementComplete(PaymentGateway.GatewaySettlementCompleteEvent event) {
        events.add(event);
    }

    /**
     * Receives the outcome of both cancelTransaction and refundTransaction; both the void tests
     * and the refund tests await this event.
     */
    @Subscribe
    public void onRefund(PaymentGateway.GatewayRefundEvent event) {
        events.add(event);
    }

    /**
     * Polls until an event of the given type is in the list, then takes the first one and removes
     * it. A second await for the same type therefore waits for a new event instead of returning
     * the old one again.
     */
    private <T> T await(Class<T> type) throws Exception {
        SignedInStore.waitFor(() -> events.stream().anyMatch(type::isInstance), type.getSimpleName());
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }

    /**
     * A minimal order with only an id and a transaction code, for example id 2 gives "T2".
     */
    private static OrderDetails order(long id) {
        OrderDetails order = new OrderDetails();
        order.setId(id);
        order.setTransactionCode("T" + id);
        return order;
    }

    /**
     * A sale request for the given amount with no tip; the mode picks how the card is read,
     * "CREDIT" for the reader and "cardskeyin" for typed card details.
     */
    private static Payment payment(String amount, String mode) {
        PaymentRequest request = new PaymentRequest();
        request.setAmount(new BigDecimal(amount));
        request.setTipAmount(BigDecimal.ZERO);
        request.setAuthType("SALE");
        Payment payment = new Payment();
        payment.setPaymentRequest(request);
        payment.setPaymentMode(mode);
        return payment;
    }

    /**
     * Makes a keyed sale on order 2 and returns the payment from the gateway's event. Four tests
     * use it to get an authorised transaction that they then void, refund or settle.
     */
    private Payment keyedSale(String amount) throws Exception {
        Payment payment = payment(amount, "cardskeyin");
        payment.getPaymentRequest().setCardNumber("4111111111111111");
        payment.getPaymentRequest().setExpDate("1230");
        payment.getPaymentRequest().setCvv("123");
        payment.getPaymentRequest().setZip("94105");
        PaymentGateway.getInstance().processPayment(order(2), payment);
        return await(PaymentGateway.RecordGatewayPaymentEvent.class).orderPayment;
    }

    /**
     * The payment is started before the reader is attached, so the gateway must wait for the card.
     * The amount 12.34 comes back in cents, as "1234" in the processor response and as 1234 on the
     * stored transaction.
     */
    @Test
    public void cardSaleOnTheReader() throws Exception {
        Payment payment = payment("12.34", "CREDIT");
        PaymentGateway.getInstance().processPayment(order(1), payment);
        SignedInStore.attachReader();

        Payment paid = await(PaymentGateway.RecordGatewayPaymentEvent.class).orderPayment;

        assertEquals("SUCCESS", paid.getPaymentResponse().getStatus());
        assertEquals("************0010", paid.getPaymentRequest().getCardNumber());
        assertEquals("1234", paid.getPaymentResponse().getProcessorResponse().get("authorizedAmount"));
        assertTrue(paid.getPaymentRequest().getPaymentNotes().startsWith("AID: A0000000031010"));
        // The store (not retail) adjusts tips after the sale: the card is authorised, captured at settlement.
        assertEquals("AUTHONLY", paid.getPaymentRequest().getAuthType());
        // The stored card transaction is found by the external transaction id that the gateway
        // returned in the payment response.
        JsonObject kept = cardTransaction(paid.getPaymentResponse().getExtTxnId());
        assertEquals("auth", Store.str(kept, "kind"));
        assertEquals(1234, Store.lng(kept, "authorizedAmount"));
    }

    /**
     * The keyed card 4111111111111111 comes back masked, with only its last four digits, 1111,
     * left.
     */
    @Test
    public void keyedSale() throws Exception {
        Payment paid = keyedSale("5.00");

        assertEquals("SUCCESS", paid.getPaymentResponse().getStatus());
        assertEquals("************1111", paid.getPaymentRequest().getCardNumber());
    }

    /**
     * Voiding an authorised payment comes back as a refund event, and the stored card transaction
     * is marked voided.
     */
    @Test
    public void voidOfAnAuthorizedPayment() throws Exception {
        Payment paid = keyedSale("7.00");
        PaymentDetails details = new PaymentDetails();
        details.setId(11L);
        details.setPaymentAmount(new BigDecimal("7.00"));
        details.setSettlementStatus("AUTHORIZED");
        details.setProcessorTransactionCode(paid.getPaymentResponse().getExtTxnId());

        PaymentGateway.getInstance().cancelTransaction(details);

        assertEquals("SUCCESS", await(PaymentGateway.GatewayRefundEvent.class).refundedPayment.getPaymentResponse().getStatus());
        assertTrue(Store.bool(cardTransaction(paid.getPaymentResponse().getExtTxnId()), "voided"));
    }

    /**
     * Refunding the full 8.00 of a payment that is still only authorised ends with the stored card
     * transaction marked voided.
     */
    @Test
    public void fullRefundOfAnAuthorizedPaymentVoidsIt() throws Exception {
        Payment paid = keyedSale("8.00");
        PaymentDetails details = new PaymentDetails();
        details.setId(13L);
        details.setPaymentAmount(new BigDecimal("8.00"));
        details.setTipAmount(BigDecimal.ZERO);
        details.setSettlementStatus("AUTHORIZED");
        details.setProcessorTransactionCode(paid.getPaymentResponse().getExtTxnId());

        PaymentGateway.getInstance().refundTransaction(details, new BigDecimal("8"));

        assertEquals("SUCCESS", await(PaymentGateway.GatewayRefundEvent.class).refundedPayment.getPaymentResponse().getStatus());
        assertTrue(Store.bool(cardTransaction(paid.getPaymentResponse().getExtTxnId()), "voided"));
    }

    @Test
    public void failedVoidOfAPreAuthIsReported() throws Exception {
        PaymentDetails details = new PaymentDetails();
        details.setId(14L);
        details.setPaymentAmount(new BigDecimal("6.00"));
        details.setTransactionType(PaymentDetails.TRANSACTION_TYPE_PRE_AUTH);
        details.setSettlementStatus("AUTHORIZED");
        // A transaction the card payment service does not know, so the void fails.
        details.setProcessorTransactionCode("T404");

        PaymentGateway.getInstance().cancelTransaction(details);

        assertEquals("FAILED", await(PaymentGateway.GatewayRefundEvent.class).refundedPayment.getPaymentResponse().getStatus());
    }

    /**
     * The 9.00 sale is captured through settlement, then 4.00 of it is refunded. The capture
     * record keeps 900 cents as its amount and 400 cents as refunded.
     */
    @Test
    public void refundOfASettledPayment() throws Exception {
        Payment paid = keyedSale("9.00");
        PaymentDetails details = new PaymentDetails();
        details.setId(12L);
        details.setPaymentAmount(new BigDecimal("9.00"));
        details.setTipAmount(BigDecimal.ZERO);
        details.setProcessorTransactionCode(paid.getPaymentResponse().getExtTxnId());
        // settleTransactions is given a mutable list holding one BaseTransactionInfo built from
        // the payment's details.
        PaymentGateway.getInstance().settleTransactions(new ArrayList<>(Collections.singletonList(new BaseTransactionInfo(details))));
        Payment captured = await(PaymentGateway.GatewaySettlementEvent.class).settledPayment;
        assertEquals("SUCCESS", captured.getPaymentResponse().getStatus());
        // The gateway runs one task at a time: the refund waits for the settlement to finish, as the settlement screen does.
        await(PaymentGateway.GatewaySettlementCompleteEvent.class);
        // The server appends the capture's id to the payment's processor code.
        details.setProcessorTransactionCode(details.getProcessorTransactionCode() + captured.getPaymentResponse().getExtTxnId());
        // Marked CAPTURED, unlike the AUTHORIZED payments in the tests above.
        details.setSettlementStatus("CAPTURED");

        PaymentGateway.getInstance().refundTransaction(details, new BigDecimal("4.00"));

        assertEquals("SUCCESS", await(PaymentGateway.GatewayRefundEvent.class).refundedPayment.getPaymentResponse().getStatus());
        // The stored capture's transactionId is the capture's external id with its first character
        // removed.
        JsonObject capture = cardTransaction(captured.getPaymentResponse().getExtTxnId().substring(1));
        assertEquals(900, Store.lng(capture, "authorizedAmount"));
        assertEquals(400, Store.lng(capture, "refunded"));
    }

    /** The transaction as the card payment service keeps it. */
    private JsonObject cardTransaction(String id) {
        // Lists the backend store's "cardtxns" records and keeps those whose transactionId equals
        // the id; get(0) throws if no record matches.
        return store.backend.store().list("cardtxns", 0, t -> id.equals(Store.str(t, "transactionId"))).get(0);
    }
}
