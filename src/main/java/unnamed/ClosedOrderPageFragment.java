package unnamed;

import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.lang.ref.WeakReference;

/**
 * Base of the pages of the closed-order screen (order summary, refunds, returns, exchanges). Each
 * page reaches the screen through its ClosedOrderDelegate, held weakly.
 */
public abstract class ClosedOrderPageFragment extends DelegateFragment {

    /** What the closed-order screen does for its pages. */
    public interface ClosedOrderDelegate extends DelegateFragment.Delegate {
        RefundState getRefundState();

        void showTipAdjustment();

        void requestRefund();

        void showRefundComplete();

        void showReturnItems();

        void showRefundItemSelection();

        void cancelRefund();

        void onBackPressed();

        void onStoreCreditSelected(Boolean isRefund);

        void startExchange();

        void addCashBackPayment();

        void refundCredit();

        void cancelPayments();

        void refundItems();

        void showSendEmail(PaymentDetails paymentDetails);

        void onSendEmailClicked();

        void onPaymentRefunded();
    }

    /** Null when no delegate is set, it has been collected, or it is not a ClosedOrderDelegate. */
    public ClosedOrderDelegate getClosedOrderDelegate() {
        return delegate != null && delegate.get() instanceof ClosedOrderDelegate ? (ClosedOrderDelegate) delegate.get() : null;
    }

    public void setDelegate(ClosedOrderDelegate closedOrderDelegate) {
        delegate = closedOrderDelegate != null ? new WeakReference<>(closedOrderDelegate) : null;
    }
}
