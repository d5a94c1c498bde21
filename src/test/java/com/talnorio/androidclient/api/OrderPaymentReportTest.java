package com.talnorio.androidclient.api;

import static com.talnorio.androidclient.api.TestBackend.call;
import static com.talnorio.androidclient.api.TestBackend.until;
import static org.junit.Assert.assertEquals;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DateFormats;
import unnamed.OrderDetailsResponse;
import unnamed.OrderPaymentState;
import unnamed.OrderService;
import unnamed.Payment;
import unnamed.PaymentResponse2;
import unnamed.PaymentSender;
import unnamed.PaymentsReportResponse;
import unnamed.ReportApi;

/**
 * An order saved as the register saves it (OrderManager through OrderService and the offline
 * queue), read back by id; a cash payment recorded against it as the payment screen records one
 * (PaymentSender through the queue); and the payments report, as the reports screen asks for it,
 * lists that payment for that order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentReportTest {
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void savedOrderItsCashPaymentAndThePaymentsReport() throws Exception {
        TestBackend.signInAndSyncStore();
        OrderDetails order = server.saveNewOrder(4002L);

        OrderDetails saved = call(OrderDetailsResponse.class, cb -> OrderService.getOrderById(order.getId(), cb)).body().getOrderDetails();
        assertEquals("Latte", saved.getOrderItems().get(0).getName());
        assertEquals(0, order.getOrderAmount().compareTo(saved.getOrderAmount()));

        OrderPaymentState state = new OrderPaymentState(order);
        state.setTenderType(OrderPaymentState.TenderType.Cash);
        state.setTenderAmount(order.getAmountRemainingToBePaid());
        state.applyTender("CLIENT", null);
        Payment payment = state.getOrderPayment();
        PaymentResponse2 success = new PaymentResponse2();
        success.setStatus("SUCCESS");
        payment.setPaymentResponse(success);
        payment.setPaymentDate(DateFormats.formatNowDateTime());
        PaymentSender.queuePaymentReceipt(order, payment);
        until(() -> !server.backend.store().list("payments", 5001, p -> p.get("orderId").getAsLong() == order.getId()).isEmpty());

        // the reports screen asks for a day as that day to the next
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String today = day.format(new Date()), tomorrow = day.format(new Date(System.currentTimeMillis() + 86_400_000L));
        List<BaseTransactionInfo> report = call(PaymentsReportResponse.class, cb -> ReportApi.getPaymentsReport(today, tomorrow, cb))
                .body().getSearchResult().getResults();
        assertEquals(1, report.size());
        assertEquals(order.getId(), report.get(0).getOrderId());
        assertEquals("CASH", report.get(0).getPaymentType());
        assertEquals(0, saved.getOrderAmount().compareTo(report.get(0).getPaymentAmount()));
    }
}
