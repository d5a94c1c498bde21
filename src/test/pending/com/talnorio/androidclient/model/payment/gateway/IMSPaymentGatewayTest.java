package com.talnorio.androidclient.model.payment.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import unnamed.Payment;
import unnamed.PaymentRequest;
import unnamed.ServerEnvironment;

/**
 * Card payments as the payment and refund screens start them through PaymentGateway: the SDK
 * engine, the reader stand-in (attached over USB through Robolectric) and the payment service of
 * the backend stand-in; each result reaches the app as the gateway's event.
 */
@RunWith(RobolectricTestRunner.class)
public class IMSPaymentGatewayTest {
    private Backend backend;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void signInOnTheBackend() throws Exception {
        backend = new Backend();
        int port = backend.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        ServerEnvironment.saveCustomServerUrl(app, "http://127.0.0.1:" + port);
        ServerEnvironment.saveEnvironment(app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom));
        // TODO merchant sign-in as the app does it (merchant data, terminal ids)
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        PaymentGateway.clearGateway();
        backend.stop();
    }

    @Subscribe
    public void onPayment(PaymentGateway.RecordGatewayPaymentEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onRefund(PaymentGateway.GatewayRefundEvent event) {
        events.add(event);
    }

    private <T> T await(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    events.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void attachReader() {
        Application app = ApplicationProvider.getApplicationContext();
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(reader, "mVendorId", 0x26F1);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
    }

    private static OrderDetails order(long id) {
        OrderDetails order = new OrderDetails();
        order.setId(id);
        order.setTransactionCode("T" + id);
        return order;
    }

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

    private Payment keyedSale(String amount) throws Exception {
        Payment payment = payment(amount, "cardskeyin");
        payment.getPaymentRequest().setCardNumber("4111111111111111");
        payment.getPaymentRequest().setExpDate("1230");
        payment.getPaymentRequest().setCvv("123");
        payment.getPaymentRequest().setZip("94105");
        PaymentGateway.getInstance().processPayment(order(2), payment);
        return await(PaymentGateway.RecordGatewayPaymentEvent.class).orderPayment;
    }

    @Test
    public void cardSaleOnTheReader() throws Exception {
        Payment payment = payment("12.34", "CREDIT");
        PaymentGateway.getInstance().processPayment(order(1), payment);
        attachReader();

        Payment paid = await(PaymentGateway.RecordGatewayPaymentEvent.class).orderPayment;

        assertEquals("SUCCESS", paid.getPaymentResponse().getStatus());
        assertEquals("************0010", paid.getPaymentRequest().getCardNumber());
        assertEquals("1234", paid.getPaymentResponse().getProcessorResponse().get("authorizedAmount"));
        assertTrue(paid.getPaymentRequest().getPaymentNotes().startsWith("AID: A0000000031010"));
    }

    @Test
    public void keyedSale() throws Exception {
        Payment paid = keyedSale("5.00");

        assertEquals("SUCCESS", paid.getPaymentResponse().getStatus());
        assertEquals("************1111", paid.getPaymentRequest().getCardNumber());
    }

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
    }

    @Test
    public void refundOfACapturedSale() throws Exception {
        Payment paid = keyedSale("9.00");
        PaymentDetails details = new PaymentDetails();
        details.setId(12L);
        details.setPaymentAmount(new BigDecimal("9.00"));
        details.setSettlementStatus("CAPTURED");
        details.setProcessorTransactionCode(paid.getPaymentResponse().getExtTxnId());

        PaymentGateway.getInstance().refundTransaction(details, new BigDecimal("4.00"));

        assertEquals("SUCCESS", await(PaymentGateway.GatewayRefundEvent.class).refundedPayment.getPaymentResponse().getStatus());
    }
}
