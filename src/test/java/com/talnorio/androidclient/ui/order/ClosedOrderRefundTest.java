package com.talnorio.androidclient.ui.order;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;
import com.talnorio.androidclient.ui.refunds.ExchangeItemsActivity;
import com.talnorio.androidclient.ui.refunds.RefundItemsCompleteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import backend.Store;
import unnamed.PrintingFlow;
import unnamed.ReceiptOptionsFragment;
import unnamed.CancelPaymentsCompleteFragment;
import unnamed.StoreCreditReceiptFragment;

/** Refunds and cancellations of a sale, from its closed order's screen. */
@RunWith(RobolectricTestRunner.class)
public class ClosedOrderRefundTest {

    /** All items of a cash sale back as cash. */
    @Test
    public void refundAllItems() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);

            List<JsonObject> refunds = flow.payments(sale, "REFUND");
            assertEquals(1, refunds.size());
            assertEquals(0, Store.dec(flow.payments(sale, "SALE").get(0), "paymentAmount").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            assertEquals("FULL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }

    /** One item of two, chosen by its row, back as cash: the refund is that item's amount with its tax. */
    @Test
    public void refundOneItem() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4001L, 4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_return_items_button);
            RegisterFlow.tapOrderItem(screen, "Espresso");
            flow.next(screen);
            click(screen, R.id.refund_items_refund_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            waitFor("the refund on the server", () -> !flow.payments(sale, "REFUND").isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> refunds = flow.payments(sale, "REFUND");
            assertEquals(1, refunds.size());
            assertEquals(0, new BigDecimal("2.71").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            assertEquals("PARTIAL", Store.str(flow.app.backend.store().get("orders", sale.getId(), 5001), "refundStatus"));
        }
    }

    /** Orders' return without receipt: a Latte entered on the register, Pay, then its money back as cash. */
    @Test
    public void returnWithoutReceipt() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            AppFlow.clickRow(flow.home, R.id.home_recycler, flow.home.getString(R.string.Orders));
            OrdersActivity orders = flow.app.next(OrdersActivity.class);
            click(orders, R.id.orders_return_without_receipt_button);
            RegisterActivity register = flow.app.next(RegisterActivity.class);
            RegisterFlow.tapMenu(register, "Latte");
            click(register, R.id.order_fragment_pay_text);
            ClosedOrderActivity screen = flow.app.next(ClosedOrderActivity.class);
            click(screen, R.id.refund_items_cash_back_button);
            waitFor("the refund to complete", () -> RefundFlow.shown(screen, RefundItemsCompleteFragment.class) != null);
            waitFor("the refund on the server", () -> !flow.app.backend.store().list("payments", 5001, p -> "REFUND".equals(Store.str(p, "transactionType"))).isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> refunds = flow.app.backend.store().list("payments", 5001, p -> "REFUND".equals(Store.str(p, "transactionType")));
            assertEquals(1, refunds.size());
            assertEquals(0, new BigDecimal("4.06").compareTo(Store.dec(refunds.get(0), "paymentAmount")));
            assertEquals(1, flow.app.backend.store().list("orders", 5001, o -> Store.lng(o, "id") == Store.lng(refunds.get(0), "orderId")).size());
        }
    }

    /**
     * Exchange: the Latte returned, an Espresso taken on the register, the difference back as cash; the
     * rest becomes the exchange's store credit, which pays the Espresso.
     */
    @Test
    public void exchange() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_exchange_button);
            RegisterActivity register = flow.app.next(RegisterActivity.class);
            RegisterFlow.tapMenu(register, "Espresso");
            click(register, R.id.order_fragment_pay_text);
            ExchangeItemsActivity exchange = flow.app.next(ExchangeItemsActivity.class);
            assertEquals("($1.35)", AppFlow.text(exchange, R.id.exchange_items_amount_text_view));
            click(exchange, R.id.exchange_items_cash_back_button);
            waitFor("the exchange to finish", exchange::isFinishing);
            AppFlow.returnResult(register, exchange);
            PaymentActivity pay = flow.app.next(PaymentActivity.class);
            waitFor("the receipt options", () -> RefundFlow.shown(pay, ReceiptOptionsFragment.class) != null);
            click(pay, R.id.receipt_options_skip_button);
            waitFor("the Espresso paid by the store credit", () -> !flow.app.backend.store().list("payments", 5001,
                    p -> "SALE".equals(Store.str(p, "transactionType")) && "STORECRT".equals(Store.str(p, "paymentType"))).isEmpty());
            AppFlow.callsEnded();

            List<JsonObject> cash = flow.payments(sale, "REFUND");
            cash.removeIf(p -> !"CASH".equals(Store.str(p, "paymentType")));
            assertEquals(0, new BigDecimal("1.35").compareTo(Store.dec(cash.get(0), "paymentAmount")));
            JsonObject credit = flow.app.backend.store().list("storecredits", 5001, c -> true).get(0);
            assertEquals(0, new BigDecimal("2.71").compareTo(Store.dec(credit, "issuedAmount")));
            assertEquals(0, BigDecimal.ZERO.compareTo(Store.dec(credit, "balance")));
        }
    }

    /** The items back as store credit with no customer: the credit's code on the screen, on the server and on the printed receipt. */
    @Test
    public void storeCreditWithItsCode() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cashSale(4002L);
            File paper = RefundFlow.receiptPrinter();
            ClosedOrderActivity screen = returnAllItems(flow, sale);
            click(screen, R.id.refund_items_store_credit_button);
            flow.next(screen);
            waitFor("the store credit receipt", () -> RefundFlow.shown(screen, StoreCreditReceiptFragment.class) != null);

            JsonObject credit = flow.app.backend.store().list("storecredits", 5001, c -> true).get(0);
            assertEquals(0, Store.dec(flow.payments(sale, "SALE").get(0), "paymentAmount").compareTo(Store.dec(credit, "balance")));
            String code = Store.str(credit, "barCode");
            assertTrue(AppFlow.text(screen, R.id.refund_store_credit_receipt_store_credit_number_text_view).contains(code));
            waitFor("the printed store credit receipt", () -> PrintingFlow.printed(paper).contains(code));
        }
    }

    /** Refund payments, all: the card payment is voided at the card service and cancelled on the server. */
    @Test
    public void cancelTheCardPayment() throws Exception {
        try (RefundFlow flow = new RefundFlow()) {
            OrderDetails sale = flow.cardSale(4002L);
            ClosedOrderActivity screen = flow.closedOrder(sale);
            click(screen, R.id.closed_order_refund_payments_button);
            click(screen, R.id.refund_return_select_fragment_select_all_button);
            flow.next(screen);
            click(screen, R.id.cancel_payments_refund_button);
            waitFor("the cancellation to complete", () -> RefundFlow.shown(screen, CancelPaymentsCompleteFragment.class) != null);

            JsonObject payment = flow.payments(sale, "SALE").get(0);
            assertEquals("CANCELLED", Store.str(payment, "paymentStatus"));
            String transaction = Store.str(payment, "processorTransactionCode");
            assertTrue(flow.app.backend.store().list("cardtxns", 0, t -> "void".equals(Store.str(t, "kind"))
                    && transaction.equals(Store.str(t, "originalTransactionId"))).size() == 1);
        }
    }

    /** Return items, all of them, Next: the screen that offers the ways to give the money back. */
    private static ClosedOrderActivity returnAllItems(RefundFlow flow, OrderDetails sale) throws Exception {
        ClosedOrderActivity screen = flow.closedOrder(sale);
        click(screen, R.id.closed_order_return_items_button);
        click(screen, R.id.refund_return_select_fragment_select_all_button);
        flow.next(screen);
        return screen;
    }
}
