/*
 * Serializable holder for one refund flow on an order, shared by the refund pages through the
 * closed-order delegate. It keeps the refund type, the payments-versus-items mode, the current
 * RefundTransaction and several lists: selected payments with their allocated amounts, item
 * payments with amounts stepped through by itemIndex, and store credit, exchange and cash back
 * payments, the last stepped through by cashBackIndex. List getters create empty lists on first
 * use, and reset starts a new refund for the same order.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.storecredit.StoreCredit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class RefundState implements Serializable {
    /**
     * Only StoreCredit and Exchange carry a value; "CREDIT" is the same string that
     * RefundPaymentSelectFragment compares the refund mode with.
     */
    public enum RefundType{
        CancelPayments(null),
        RefundItems(null),
        StoreCredit("CREDIT"),
        CashBack(null),
        Exchange("EXCHANGE"),
        RefundCredit(null);

        public String value;

        RefundType(String value) {
            this.value = value;
        }
    }

    private OrderDetails orderDetails;
    private RefundType refundType;
    private RefundTransaction refundSession;

    private ArrayList<PaymentDetails> selectedPayments;
    private ArrayList<BigDecimal> selectedAmounts;
    private StoreCredit storeCredit;

    private boolean paymentsMode; // flag to indicate the refund mode whether item or payments mode
    private ArrayList<PaymentDetails> allPayments;
    private ArrayList<PaymentDetails> itemPayments;
    private ArrayList<BigDecimal> itemAmounts;
    private int itemIndex;

    private ArrayList<PaymentDetails> storeCreditPayments;
    private ArrayList<PaymentDetails> exchangePayments;

    private ArrayList<PaymentDetails> cashBackPayments;
    private int cashBackIndex;

    public RefundState(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public RefundType getRefundType() {
        return refundType;
    }

    public void setRefundType(RefundType refundType) {
        this.refundType = refundType;
    }

    public RefundTransaction getRefundSession() {
        return refundSession;
    }

    /**
     * Lists are created lazily and the same instance is returned each time, so callers add to and
     * remove from it directly, as the payment selection page does.
     */
    public ArrayList<PaymentDetails> getSelectedPayments() {
        if (selectedPayments == null) {
            selectedPayments = new ArrayList<>();
        }
        return selectedPayments;
    }

    public ArrayList<BigDecimal> getSelectedAmounts() {
        if (selectedAmounts == null) {
            selectedAmounts = new ArrayList<>();
        }
        return selectedAmounts;
    }

    public StoreCredit getStoreCredit() {
        return storeCredit;
    }

    public void setStoreCredit(StoreCredit storeCredit) {
        this.storeCredit = storeCredit;
    }

    public ArrayList<PaymentDetails> getItemPayments() {
        if (itemPayments == null) {
            itemPayments = new ArrayList<>();
        }
        return itemPayments;
    }

    public ArrayList<BigDecimal> getItemAmounts() {
        if (itemAmounts == null) {
            itemAmounts = new ArrayList<>();
        }
        return itemAmounts;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void incrementItemIndex() {
        this.itemIndex++;
    }

    /**
     * Past the end of the list this returns null instead of throwing, so itemIndex may be
     * incremented beyond the last payment.
     */
    public PaymentDetails currentItemPayment() {
        return itemIndex < getItemPayments().size() ? getItemPayments().get(itemIndex) : null;
    }

    /**
     * Past the end this returns zero rather than null, so the result can go straight into
     * arithmetic.
     */
    public BigDecimal currentItemAmount() {
        return itemIndex < getItemAmounts().size() ? getItemAmounts().get(itemIndex) : BigDecimal.ZERO;
    }

    public boolean isPaymentsMode() {
        return paymentsMode;
    }

    public void setPaymentsMode(boolean paymentsMode) {
        this.paymentsMode = paymentsMode;
    }

    public ArrayList<PaymentDetails> getAllPayments() {
        if (allPayments == null) {
            allPayments = new ArrayList<>();
        }
        return allPayments;
    }

    public ArrayList<PaymentDetails> getStoreCreditPayments() {
        if (storeCreditPayments == null) {
            storeCreditPayments = new ArrayList<>();
        }
        return storeCreditPayments;
    }

    public ArrayList<PaymentDetails> getExchangePayments() {
        if (exchangePayments == null) {
            exchangePayments = new ArrayList<>();
        }
        return exchangePayments;
    }

    public ArrayList<PaymentDetails> getCashBackPayments() {
        if (cashBackPayments == null) {
            cashBackPayments = new ArrayList<>();
        }
        return cashBackPayments;
    }

    public void setCashBackIndex(int cashBackIndex) {
        this.cashBackIndex = cashBackIndex;
    }

    public void incrementCashBackIndex() {
        this.cashBackIndex++;
    }

    /**
     * Follows the same end-of-list rule as currentItemPayment, with cashBackIndex as the cursor.
     */
    public PaymentDetails currentCashBackPayment() {
        return cashBackIndex < getCashBackPayments().size() ? getCashBackPayments().get(cashBackIndex) : null;
    }


    public boolean isCancelPayments() {
        return refundType == RefundType.CancelPayments;
    }

    public boolean isStoreCredit() {
        return refundType == RefundType.StoreCredit;
    }

    public boolean isRefundCredit() {
        return refundType == RefundType.RefundCredit;
    }

    public void reset() {
        // A new session is created when there is none or when the order is not in Return mode; in
        // Return mode the existing session is kept and only its refunded payments are cleared. The
        // kind of session depends on isPaymentsMode at call time, so setPaymentsMode has to be
        // called before reset.
        if (refundSession == null || orderDetails.getOrderMode() != OrderDetails.OrderMode.Return) {
            refundSession = isPaymentsMode() ? RefundTransaction.createPaymentRefund(orderDetails) : RefundTransaction.createItemRefund(orderDetails);
        } else {
            refundSession.getRefundedPayments().clear();
        }

        // Everything else goes back to its initial state: all lists are emptied in place, both
        // cursors are set to 0 and the store credit is cleared, while orderDetails and refundType
        // are left as they were.
        getSelectedPayments().clear();
        getSelectedAmounts().clear();
        storeCredit = null;

        getItemPayments().clear();
        getItemAmounts().clear();
        setItemIndex(0);

        getAllPayments().clear();
        getStoreCreditPayments().clear();
        getExchangePayments().clear();

        getCashBackPayments().clear();
        setCashBackIndex(0);
    }
}
